/*
 * The builder collects codes in call order and keeps duplicates. build() copies them, so later
 * addAllSymbols calls leave an already built request unchanged. The constructor wraps that copy in
 * an unmodifiable view, so getValues cannot be used to alter it.
 */
package app.trade;

import app.model.StringListHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Asks /price-snapshot for the prices of the given contract codes.
 */
public final class PriceSnapshotRequestImpl implements StringListHolder {
    private final List<String> values;

    private PriceSnapshotRequestImpl(List<String> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public List<String> getValues() {
        return values;
    }

    public static final class Builder {
        private final List<String> symbols = new ArrayList<>();

        public Builder addAllSymbols(Collection<String> codes) {
            symbols.addAll(codes);
            return this;
        }

        public PriceSnapshotRequestImpl build() {
            return new PriceSnapshotRequestImpl(new ArrayList<>(symbols));
        }
    }
}
