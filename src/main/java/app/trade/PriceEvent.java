/*
 * Immutable holder for a list of contract codes, with equality and hashing based on that list
 * alone.
 */
package app.trade;

import app.model.TagListHolder;

import java.util.List;

public final class PriceEvent implements TagListHolder {

    private final List<String> contractCodes;

    public PriceEvent(List<String> contractCodes) {
        // The list reference is kept as given, with null allowed.
        this.contractCodes = contractCodes;
    }

    @Override
    public List<String> getContractCodes() {
        return this.contractCodes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PriceEvent)) return false;
        final PriceEvent other = (PriceEvent)o;
        final List<String> this$contractCodes = this.getContractCodes(), other$contractCodes = other.getContractCodes();
        // Lists match by List.equals, which means the same size and equal elements in the same
        // order.
        if (this$contractCodes == null ? other$contractCodes != null : !this$contractCodes.equals(other$contractCodes)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final List<String> $contractCodes = this.getContractCodes();
        // A null list gives 59+43 = 102, and an empty list gives 59+1 = 60, since List.hashCode of
        // an empty list is 1.
        result = result * PRIME + ($contractCodes == null ? 43 : $contractCodes.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PriceEventImpl(contractCodes=" + this.getContractCodes() + ")";
    }
}
