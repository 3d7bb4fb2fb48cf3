package app.trade;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the held list itself, not a copy.
 */
public final class ListSupplier implements ContractListSource {
    private final ArrayList items;

    public ListSupplier(ArrayList items) {
        this.items = items;
    }

    @Override
    public final List getContracts() {
        return this.items;
    }
}
