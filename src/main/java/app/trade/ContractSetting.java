/*
 * Presents a contract setting assembled from two parts. Every ContractPartial getter forwards to
 * the held partial, and the lower and upper bounds come from the held PriceBounds. normalize fills
 * a missing bounds part using the partial's minimum amount, and validate rejects a setting whose
 * code is null or empty or whose digits are negative. The bound getters dereference the bounds
 * part, so they throw NullPointerException until it is set or normalize has run. Both parts can be
 * replaced through setters, and equals and hashCode compare them through the parts' own equals and
 * hashCode.
 */
package app.trade;

import app.account.ContractInfo;
import app.model.ProductInfo;

public class ContractSetting implements ProductInfo, ContractPartial, PriceBounds {
    /**
     * Every forwarded getter, normalize and validate dereference this field, so it must be
     * non-null before any of them is called.
     */
    ContractPartial partial;
    /**
     * May start out null; normalize replaces a null value with a built ContractInfo.
     */
    PriceBounds spreadPartial;

    /**
     * Package-private constructor, so code outside app.trade creates settings only through
     * builder().
     */
    ContractSetting(ContractPartial partial, PriceBounds spreadPartial) {
        this.partial = partial;
        this.spreadPartial = spreadPartial;
    }

    public static ContractSettingBuilder builder() {
        return new ContractSettingBuilder();
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ContractSetting;
    }

    /**
     * Throws NullPointerException while spreadPartial is null; getUpperBound behaves the same way.
     */
    @Override
    public double getLowerBound() {
        return getSpreadPartial().getLowerBound();
    }

    @Override
    public double getUpperBound() {
        return getSpreadPartial().getUpperBound();
    }

    @Override
    public int getDigits() {
        return getPartial().getDigits();
    }

    @Override
    public String getContractName() {
        return getPartial().getContractName();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ContractSetting)) return false;
        final ContractSetting other = (ContractSetting) o;
        if (!other.canEqual((Object) this)) return false;
        // Equality rests entirely on the parts' own equals. If a part type does not override
        // equals, two settings are equal only when they hold the very same part objects.
        final Object this$partial = this.getPartial();
        final Object other$partial = other.getPartial();
        if (this$partial == null ? other$partial != null : !this$partial.equals(other$partial)) return false;
        final Object this$spreadPartial = this.getSpreadPartial();
        final Object other$spreadPartial = other.getSpreadPartial();
        if (this$spreadPartial == null ? other$spreadPartial != null : !this$spreadPartial.equals(other$spreadPartial))
            return false;
        return true;
    }

    @Override
    public String getBaseCurrency() {
        return getPartial().getBaseCurrency();
    }

    @Override
    public double getMinAmount() {
        return getPartial().getMinAmount();
    }

    @Override
    public String getQuoteCurrency() {
        return getPartial().getQuoteCurrency();
    }

    @Override
    public int hashCode() {
        // Uses the same 59-multiplier scheme as equals, with 43 for a null part. With both parts
        // null the result is (1 * 59 + 43) * 59 + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $partial = this.getPartial();
        result = result * PRIME + ($partial == null ? 43 : $partial.hashCode());
        final Object $spreadPartial = this.getSpreadPartial();
        result = result * PRIME + ($spreadPartial == null ? 43 : $spreadPartial.hashCode());
        return result;
    }

    @Override
    public double getMaxAmount() {
        return getPartial().getMaxAmount();
    }

    @Override
    public String getCategory() {
        return getPartial().getCategory();
    }

    @Override
    public boolean isTradable() {
        return getPartial().isTradable();
    }

    @Override
    public double getAmountStep() {
        return getPartial().getAmountStep();
    }

    @Override
    public int getDisplayOrder() {
        return getPartial().getDisplayOrder();
    }

    @Override
    public String getDescription() {
        return getPartial().getDescription();
    }

    @Override
    public boolean isVisible() {
        return getPartial().isVisible();
    }

    @Override
    public int getAcceptPips() {
        return getPartial().getAcceptPips();
    }

    @Override
    public double getPipValue() {
        return getPartial().getPipValue();
    }

    @Override
    public int getGroupId() {
        return getPartial().getGroupId();
    }

    @Override
    public String getMarket() {
        return getPartial().getMarket();
    }

    /**
     * A setting whose (7,3) spread info is missing gets one from its contract: no spreads, and its
     * minimum amount as both lot and lot step.
     */
    @Override
    public void normalize() {
        // Acts only when the part is null. Calling it twice is therefore harmless, and a bounds
        // part supplied through the builder or setter is never overwritten. Filling the part does
        // change hashCode.
        if (spreadPartial == null) {
            // getMinAmount reads the partial, so the partial must be set first. With a minimum
            // amount of 0.01, the built info gets 0.01 as both minLot and incrementLot.
            spreadPartial = ContractInfo.builder().minLot(getMinAmount()).incrementLot(getMinAmount()).build();
        }
    }

    @Override
    public void validate() {
        // The null check short-circuits before isEmpty is called. Digits of -1 fail and 0 passes.
        // The exception message embeds toString, so it shows both parts.
        if (getContractCode() == null || getContractCode().isEmpty() || getDigits() < 0) {
            throw new IllegalStateException("invalid contract setting " + this);
        }
    }

    public ContractPartial getPartial() {
        return partial;
    }

    @Override
    public String toString() {
        // The printed label is ContractSettingImpl, not the class name.
        return "ContractSettingImpl(partial=" + this.getPartial() + ", spreadPartial=" + this.getSpreadPartial() + ")";
    }

    public PriceBounds getSpreadPartial() {
        return spreadPartial;
    }

    /**
     * Replacing either part changes what equals and hashCode see, so an instance already held in a
     * hashed collection should not be changed this way.
     */
    public void setPartial(ContractPartial partial) {
        this.partial = partial;
    }

    public void setSpreadPartial(PriceBounds spreadPartial) {
        this.spreadPartial = spreadPartial;
    }

    @Override
    public String getContractCode() {
        return getPartial().getContractCode();
    }

    /**
     * Parts never given to the builder stay null, and build() passes them through without checks.
     * A setting built without a partial therefore fails on its first forwarded getter.
     */
    public static class ContractSettingBuilder {
        private ContractPartial partial;
        private PriceBounds spreadPartial;

        ContractSettingBuilder() {
        }

        public ContractSetting build() {
            return new ContractSetting(partial, spreadPartial);
        }

        @Override
        public String toString() {
            return "ContractSettingImpl.ContractSettingImplBuilder(partial=" + this.partial + ", spreadPartial=" + this.spreadPartial + ")";
        }

        public ContractSettingBuilder partial(ContractPartial partial) {
            this.partial = partial;
            return this;
        }

        public ContractSettingBuilder spreadPartial(PriceBounds spreadPartial) {
            this.spreadPartial = spreadPartial;
            return this;
        }
    }
}
