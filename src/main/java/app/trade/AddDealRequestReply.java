/*
 * Holds one mutable deal reply made of twelve values: order number, contract code, side flag,
 * requested and executed prices, amount, and optional limit and stop order references with their
 * prices. Several of its getters implement PriceSnapshot. Instances come from the package-private
 * constructor or from the nested builder, whose build() passes the collected values to that
 * constructor in field order. Every field also has a setter. equals, hashCode and toString read
 * all twelve fields through the getters, so any setter call after an instance is placed in a
 * hashed collection changes its hash.
 */
package app.trade;

import app.model.PriceSnapshot;

public class AddDealRequestReply implements PriceSnapshot {
    /**
     * Fields have package access, so other code in app.trade can read and write them directly,
     * bypassing the setters.
     */
    String orderNo;
    String contractCode;
    boolean buyOrSell;
    double requestPrice;
    double executedPrice;
    double amount;
    /**
     * The presence flag and the reference are separate fields, and nothing here ties the flag to
     * whether the reference is null. Callers must set the two consistently; the same holds for the
     * stop pair below.
     */
    boolean limitOrderPresent;
    String limitOrderRef;
    double takeProfitPrice;
    boolean stopOrderPresent;
    String stopOrderRef;
    double stopLossPrice;

    /**
     * Arguments are taken in field order, and build() relies on that order. Several parameters
     * share a type (five doubles, three booleans, four Strings), so reordering them would still
     * compile but would silently swap values.
     */
    AddDealRequestReply(String orderNo, String contractCode, boolean buyOrSell, double requestPrice, double executedPrice, double amount, boolean limitOrderPresent, String limitOrderRef, double takeProfitPrice, boolean stopOrderPresent, String stopOrderRef, double stopLossPrice) {
        this.orderNo = orderNo;
        this.contractCode = contractCode;
        this.buyOrSell = buyOrSell;
        this.requestPrice = requestPrice;
        this.executedPrice = executedPrice;
        this.amount = amount;
        this.limitOrderPresent = limitOrderPresent;
        this.limitOrderRef = limitOrderRef;
        this.takeProfitPrice = takeProfitPrice;
        this.stopOrderPresent = stopOrderPresent;
        this.stopOrderRef = stopOrderRef;
        this.stopLossPrice = stopLossPrice;
    }

    /**
     * Each call returns a new builder whose fields start at Java defaults: null strings, false
     * flags and 0.0 for every number.
     */
    public static AddDealRequestReplyBuilder builder() {
        return new AddDealRequestReplyBuilder();
    }

    /**
     * equals asks the other object, not this one, whether it accepts the comparison. A subclass
     * that overrides this to require its own type therefore stays unequal to base instances in
     * both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AddDealRequestReply;
    }

    public void setExecutedPrice(double executedPrice) {
        this.executedPrice = executedPrice;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStopLossPrice(double stopLossPrice) {
        this.stopLossPrice = stopLossPrice;
    }

    public void setTakeProfitPrice(double takeProfitPrice) {
        this.takeProfitPrice = takeProfitPrice;
    }

    @Override
    public boolean equals(final Object o) {
        // The identity check returns early, so an instance always equals itself, even when a price
        // is NaN.
        if (o == this) return true;
        if (!(o instanceof AddDealRequestReply)) return false;
        final AddDealRequestReply other = (AddDealRequestReply) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.isBuyOrSell() != other.isBuyOrSell()) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==. This
        // matches hashCode, which hashes the raw bit patterns of the same values.
        if (Double.compare(this.getRequestPrice(), other.getRequestPrice()) != 0) return false;
        if (Double.compare(this.getExecutedPrice(), other.getExecutedPrice()) != 0) return false;
        if (Double.compare(this.getAmount(), other.getAmount()) != 0) return false;
        if (this.isLimitOrderPresent() != other.isLimitOrderPresent()) return false;
        if (Double.compare(this.getTakeProfitPrice(), other.getTakeProfitPrice()) != 0) return false;
        if (this.isStopOrderPresent() != other.isStopOrderPresent()) return false;
        if (Double.compare(this.getStopLossPrice(), other.getStopLossPrice()) != 0) return false;
        final Object this$orderNo = this.getOrderNo();
        final Object other$orderNo = other.getOrderNo();
        // The String fields are compared null-safely: two nulls count as equal, while null against
        // any string, even an empty one, does not.
        if (this$orderNo == null ? other$orderNo != null : !this$orderNo.equals(other$orderNo)) return false;
        final Object this$contractCode = this.getContractCode();
        final Object other$contractCode = other.getContractCode();
        if (this$contractCode == null ? other$contractCode != null : !this$contractCode.equals(other$contractCode))
            return false;
        final Object this$limitOrderRef = this.getLimitOrderRef();
        final Object other$limitOrderRef = other.getLimitOrderRef();
        if (this$limitOrderRef == null ? other$limitOrderRef != null : !this$limitOrderRef.equals(other$limitOrderRef))
            return false;
        final Object this$stopOrderRef = this.getStopOrderRef();
        final Object other$stopOrderRef = other.getStopOrderRef();
        if (this$stopOrderRef == null ? other$stopOrderRef != null : !this$stopOrderRef.equals(other$stopOrderRef))
            return false;
        return true;
    }

    @Override
    public double getTakeProfitPrice() {
        return takeProfitPrice;
    }

    @Override
    public double getRequestPrice() {
        return requestPrice;
    }

    @Override
    public double getExecutedPrice() {
        return executedPrice;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + fieldHash, with int overflow simply wrapping.
        // Booleans contribute 79 for true and 97 for false, and null references contribute 43. For
        // example, buyOrSell true gives 1 * 59 + 79 = 138 after the first step.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isBuyOrSell() ? 79 : 97);
        // A double is hashed by XOR-ing the high and low halves of its 64-bit pattern. For 1.0 the
        // pattern is 0x3FF0000000000000, which gives 0x3FF00000 (1072693248). 0.0 gives 0, while
        // -0.0 gives Integer.MIN_VALUE, so the two zeros hash apart just as equals keeps them
        // apart.
        final long $requestPrice = Double.doubleToLongBits(this.getRequestPrice());
        result = result * PRIME + (int) ($requestPrice >>> 32 ^ $requestPrice);
        final long $executedPrice = Double.doubleToLongBits(this.getExecutedPrice());
        result = result * PRIME + (int) ($executedPrice >>> 32 ^ $executedPrice);
        final long $amount = Double.doubleToLongBits(this.getAmount());
        result = result * PRIME + (int) ($amount >>> 32 ^ $amount);
        result = result * PRIME + (this.isLimitOrderPresent() ? 79 : 97);
        final long $takeProfitPrice = Double.doubleToLongBits(this.getTakeProfitPrice());
        result = result * PRIME + (int) ($takeProfitPrice >>> 32 ^ $takeProfitPrice);
        result = result * PRIME + (this.isStopOrderPresent() ? 79 : 97);
        final long $stopLossPrice = Double.doubleToLongBits(this.getStopLossPrice());
        result = result * PRIME + (int) ($stopLossPrice >>> 32 ^ $stopLossPrice);
        final Object $orderNo = this.getOrderNo();
        result = result * PRIME + ($orderNo == null ? 43 : $orderNo.hashCode());
        final Object $contractCode = this.getContractCode();
        result = result * PRIME + ($contractCode == null ? 43 : $contractCode.hashCode());
        final Object $limitOrderRef = this.getLimitOrderRef();
        result = result * PRIME + ($limitOrderRef == null ? 43 : $limitOrderRef.hashCode());
        final Object $stopOrderRef = this.getStopOrderRef();
        result = result * PRIME + ($stopOrderRef == null ? 43 : $stopOrderRef.hashCode());
        return result;
    }

    public String getLimitOrderRef() {
        return limitOrderRef;
    }

    public String getStopOrderRef() {
        return stopOrderRef;
    }

    public boolean isLimitOrderPresent() {
        return limitOrderPresent;
    }

    public boolean isStopOrderPresent() {
        return stopOrderPresent;
    }

    @Override
    public String toString() {
        // The printed label is AddDealRequestReplyImpl, not the class name, so anything that
        // searches or parses this text must use that prefix.
        return "AddDealRequestReplyImpl(orderNo=" + this.getOrderNo() + ", contractCode=" + this.getContractCode() + ", buyOrSell=" + this.isBuyOrSell() + ", requestPrice=" + this.getRequestPrice() + ", executedPrice=" + this.getExecutedPrice() + ", amount=" + this.getAmount() + ", limitOrderPresent=" + this.isLimitOrderPresent() + ", limitOrderRef=" + this.getLimitOrderRef() + ", takeProfitPrice=" + this.getTakeProfitPrice() + ", stopOrderPresent=" + this.isStopOrderPresent() + ", stopOrderRef=" + this.getStopOrderRef() + ", stopLossPrice=" + this.getStopLossPrice() + ")";
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setLimitOrderPresent(boolean limitOrderPresent) {
        this.limitOrderPresent = limitOrderPresent;
    }

    public void setRequestPrice(double requestPrice) {
        this.requestPrice = requestPrice;
    }

    public void setStopOrderRef(String stopOrderRef) {
        this.stopOrderRef = stopOrderRef;
    }

    @Override
    public double getStopLossPrice() {
        return stopLossPrice;
    }

    public void setBuyOrSell(boolean buyOrSell) {
        this.buyOrSell = buyOrSell;
    }

    public void setLimitOrderRef(String limitOrderRef) {
        this.limitOrderRef = limitOrderRef;
    }

    public void setStopOrderPresent(boolean stopOrderPresent) {
        this.stopOrderPresent = stopOrderPresent;
    }

    @Override
    public String getOrderNo() {
        return orderNo;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public boolean isBuyOrSell() {
        return buyOrSell;
    }

    @Override
    public String getContractCode() {
        return contractCode;
    }

    /**
     * A mutable holder for the twelve values. Each setter stores its argument and returns the same
     * builder, so calls can be chained in any order, and a later call for the same field
     * overwrites the earlier one.
     */
    public static class AddDealRequestReplyBuilder {
        private String orderNo;
        private String contractCode;
        private boolean buyOrSell;
        private double requestPrice;
        private double executedPrice;
        private double amount;
        private boolean limitOrderPresent;
        private String limitOrderRef;
        private double takeProfitPrice;
        private boolean stopOrderPresent;
        private String stopOrderRef;
        private double stopLossPrice;

        AddDealRequestReplyBuilder() {
        }

        public AddDealRequestReplyBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public AddDealRequestReplyBuilder executedPrice(double executedPrice) {
            this.executedPrice = executedPrice;
            return this;
        }

        public AddDealRequestReplyBuilder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public AddDealRequestReplyBuilder stopLossPrice(double stopLossPrice) {
            this.stopLossPrice = stopLossPrice;
            return this;
        }

        public AddDealRequestReplyBuilder takeProfitPrice(double takeProfitPrice) {
            this.takeProfitPrice = takeProfitPrice;
            return this;
        }

        @Override
        public String toString() {
            // This text is labelled AddDealRequestReplyImpl.AddDealRequestReplyImplBuilder and
            // prints the values as currently collected, before any build.
            return "AddDealRequestReplyImpl.AddDealRequestReplyImplBuilder(orderNo=" + this.orderNo + ", contractCode=" + this.contractCode + ", buyOrSell=" + this.buyOrSell + ", requestPrice=" + this.requestPrice + ", executedPrice=" + this.executedPrice + ", amount=" + this.amount + ", limitOrderPresent=" + this.limitOrderPresent + ", limitOrderRef=" + this.limitOrderRef + ", takeProfitPrice=" + this.takeProfitPrice + ", stopOrderPresent=" + this.stopOrderPresent + ", stopOrderRef=" + this.stopOrderRef + ", stopLossPrice=" + this.stopLossPrice + ")";
        }

        /**
         * No checks are made here. A field never set goes in at its default, so an unset orderNo
         * becomes null and an unset executedPrice becomes 0.0. build() may be called repeatedly:
         * each call creates a separate reply from the current values, and later builder changes do
         * not reach replies already built.
         */
        public AddDealRequestReply build() {
            return new AddDealRequestReply(orderNo, contractCode, buyOrSell, requestPrice, executedPrice, amount, limitOrderPresent, limitOrderRef, takeProfitPrice, stopOrderPresent, stopOrderRef, stopLossPrice);
        }

        public AddDealRequestReplyBuilder limitOrderPresent(boolean limitOrderPresent) {
            this.limitOrderPresent = limitOrderPresent;
            return this;
        }

        public AddDealRequestReplyBuilder requestPrice(double requestPrice) {
            this.requestPrice = requestPrice;
            return this;
        }

        public AddDealRequestReplyBuilder stopOrderRef(String stopOrderRef) {
            this.stopOrderRef = stopOrderRef;
            return this;
        }

        public AddDealRequestReplyBuilder buyOrSell(boolean buyOrSell) {
            this.buyOrSell = buyOrSell;
            return this;
        }

        public AddDealRequestReplyBuilder limitOrderRef(String limitOrderRef) {
            this.limitOrderRef = limitOrderRef;
            return this;
        }

        public AddDealRequestReplyBuilder stopOrderPresent(boolean stopOrderPresent) {
            this.stopOrderPresent = stopOrderPresent;
            return this;
        }

        public AddDealRequestReplyBuilder contractCode(String contractCode) {
            this.contractCode = contractCode;
            return this;
        }
    }
}
