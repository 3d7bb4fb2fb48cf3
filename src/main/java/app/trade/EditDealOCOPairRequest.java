/*
 * Carries the parameters for editing a take-profit/stop-loss pair on one order: which legs are
 * present, their prices and good-till values, and whether and to whom status updates go. Instances
 * are immutable and are made through the nested builder, whose setters may be called in any order
 * and each return the builder for chaining. build copies the builder's current values, so unset
 * fields stay false, 0, 0.0 or null without any check. The getters satisfy TradeSummary, and
 * equality, hashing and the string form cover all nine fields.
 */
package app.trade;

import app.model.StatusEvent;
import app.model.TradeSummary;

import java.util.function.Consumer;

public final class EditDealOCOPairRequest implements TradeSummary {

    private final String orderNo;
    /**
     * The presence flags are independent of the prices; nothing here ties a false flag to a zero
     * price or the reverse.
     */
    private final boolean takeProfitPresent;
    private final boolean stopLossPresent;
    private final double takeProfitPrice;
    private final double stopLossPrice;
    /**
     * Good-till values are plain ints passed through unchanged; no range is checked.
     */
    private final int takeProfitGoodTill;
    private final int stopLossGoodTill;
    /**
     * The flag and the listener are set separately, so a listener may be held while the flag is
     * false, and the flag may be true with no listener.
     */
    private final boolean receiveUpdate;
    private final Consumer<StatusEvent> updateListener;


    /**
     * Package-private, so from outside this package the builder is the only way to create one.
     */
    EditDealOCOPairRequest(String orderNo, boolean takeProfitPresent, boolean stopLossPresent, double takeProfitPrice, double stopLossPrice, int takeProfitGoodTill, int stopLossGoodTill, boolean receiveUpdate, Consumer<StatusEvent> updateListener) {
        this.orderNo = orderNo;
        this.takeProfitPresent = takeProfitPresent;
        this.stopLossPresent = stopLossPresent;
        this.takeProfitPrice = takeProfitPrice;
        this.stopLossPrice = stopLossPrice;
        this.takeProfitGoodTill = takeProfitGoodTill;
        this.stopLossGoodTill = stopLossGoodTill;
        this.receiveUpdate = receiveUpdate;
        this.updateListener = updateListener;
    }

    public static EditDealOCOPairRequestBuilder builder() {
        return new EditDealOCOPairRequestBuilder();
    }

    @Override
    public String getOrderNo() {
        return this.orderNo;
    }

    @Override
    public boolean isTakeProfitPresent() {
        return this.takeProfitPresent;
    }

    @Override
    public boolean isStopLossPresent() {
        return this.stopLossPresent;
    }

    @Override
    public double getTakeProfitPrice() {
        return this.takeProfitPrice;
    }

    @Override
    public double getStopLossPrice() {
        return this.stopLossPrice;
    }

    @Override
    public int getTakeProfitGoodTill() {
        return this.takeProfitGoodTill;
    }

    @Override
    public int getStopLossGoodTill() {
        return this.stopLossGoodTill;
    }

    @Override
    public boolean isReceiveUpdate() {
        return this.receiveUpdate;
    }

    /**
     * Although it shares a base name with isReceiveUpdate, this returns the listener, not the
     * flag.
     */
    @Override
    public Consumer<StatusEvent> getReceiveUpdate() {
        return this.updateListener;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof EditDealOCOPairRequest)) {
            return false;
        } else {
            EditDealOCOPairRequest other = (EditDealOCOPairRequest)o;
            if (this.isTakeProfitPresent() != other.isTakeProfitPresent()) {
                return false;
            } else if (this.isStopLossPresent() != other.isStopLossPresent()) {
                return false;
            } else if (Double.compare(this.getTakeProfitPrice(), other.getTakeProfitPrice()) != 0) {
                return false;
            } else if (Double.compare(this.getStopLossPrice(), other.getStopLossPrice()) != 0) {
                return false;
            } else if (this.getTakeProfitGoodTill() != other.getTakeProfitGoodTill()) {
                return false;
            } else if (this.getStopLossGoodTill() != other.getStopLossGoodTill()) {
                return false;
            } else {
                if (this.isReceiveUpdate() != other.isReceiveUpdate()) {
                    return false;
                }

                Object this$orderNo = this.getOrderNo();
                Object other$orderNo = other.getOrderNo();
                if (this$orderNo == null) {
                    if (other$orderNo != null) {
                        return false;
                    }
                } else if (!this$orderNo.equals(other$orderNo)) {
                    return false;
                }

                // Listeners compare by their own equals, which for a lambda is identity, so two
                // requests built with separately created lambdas are unequal.
                Object this$updateListener2 = this.getReceiveUpdate();
                Object other$updateListener2 = other.getReceiveUpdate();
                if (this$updateListener2 == null) {
                    if (other$updateListener2 != null) {
                        return false;
                    }
                } else if (!this$updateListener2.equals(other$updateListener2)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        int result = 1;
        // Booleans contribute 79 for true and 97 for false.
        result = result * 59 + (this.isTakeProfitPresent() ? 79 : 97);
        result = result * 59 + (this.isStopLossPresent() ? 79 : 97);
        long $takeProfitPrice = Double.doubleToLongBits(this.getTakeProfitPrice());
        // Folds the 64-bit pattern into an int by xoring its high and low halves; for 1.0 the bits
        // are 0x3FF0000000000000, which gives 0x3FF00000 = 1072693248.
        result = result * 59 + (int)($takeProfitPrice ^ $takeProfitPrice >>> 32);
        long $stopLossPrice = Double.doubleToLongBits(this.getStopLossPrice());
        result = result * 59 + (int)($stopLossPrice ^ $stopLossPrice >>> 32);
        result = result * 59 + this.getTakeProfitGoodTill();
        result = result * 59 + this.getStopLossGoodTill();
        result = result * 59 + (this.isReceiveUpdate() ? 79 : 97);
        Object $orderNo = this.getOrderNo();
        result = result * 59 + ($orderNo == null ? 43 : $orderNo.hashCode());
        Object $updateListener2 = this.getReceiveUpdate();
        result = result * 59 + ($updateListener2 == null ? 43 : $updateListener2.hashCode());
        return result;
    }

    public String toString() {
        return "EditDealOCOPairRequestImpl(orderNo=" + this.getOrderNo() + ", takeProfitPresent=" + this.isTakeProfitPresent() + ", stopLossPresent=" + this.isStopLossPresent() + ", takeProfitPrice=" + this.getTakeProfitPrice() + ", stopLossPrice=" + this.getStopLossPrice() + ", takeProfitGoodTill=" + this.getTakeProfitGoodTill() + ", stopLossGoodTill=" + this.getStopLossGoodTill() + ", isReceiveUpdate=" + this.isReceiveUpdate() + ", receiveUpdate=" + this.getReceiveUpdate() + ")";
    }

    /**
     * Holds mutable fields with no synchronization, so one builder should not be filled from
     * several threads at once. Calling build twice gives two equal, independent requests.
     */
    public static class EditDealOCOPairRequestBuilder {
        private String orderNo;
        private boolean takeProfitPresent;
        private boolean stopLossPresent;
        private double takeProfitPrice;
        private double stopLossPrice;
        private int takeProfitGoodTill;
        private int stopLossGoodTill;
        private boolean receiveUpdate;
        private Consumer<StatusEvent> updateListener;

        EditDealOCOPairRequestBuilder() {
        }

        /**
         * Passes the fields by position, so this call must change along with the constructor's
         * parameter order whenever a field is added.
         */
        public EditDealOCOPairRequest build() {
            return new EditDealOCOPairRequest(this.orderNo, this.takeProfitPresent, this.stopLossPresent, this.takeProfitPrice, this.stopLossPrice, this.takeProfitGoodTill, this.stopLossGoodTill, this.receiveUpdate, this.updateListener);
        }

        public EditDealOCOPairRequestBuilder setStopLossPresent(boolean stopLossPresent) {
            this.stopLossPresent = stopLossPresent;
            return this;
        }

        public EditDealOCOPairRequestBuilder setTakeProfitPresent(boolean takeProfitPresent) {
            this.takeProfitPresent = takeProfitPresent;
            return this;
        }

        public String toString() {
            return "EditDealOCOPairRequestImpl.EditDealOCOPairRequestImplBuilder(orderNo=" + this.orderNo + ", takeProfitPresent=" + this.takeProfitPresent + ", stopLossPresent=" + this.stopLossPresent + ", takeProfitPrice=" + this.takeProfitPrice + ", stopLossPrice=" + this.stopLossPrice + ", takeProfitGoodTill=" + this.takeProfitGoodTill + ", stopLossGoodTill=" + this.stopLossGoodTill + ", isReceiveUpdate=" + this.receiveUpdate + ", receiveUpdate=" + this.updateListener + ")";
        }

        public EditDealOCOPairRequestBuilder setReceiveUpdate(boolean receiveUpdate) {
            this.receiveUpdate = receiveUpdate;
            return this;
        }

        public EditDealOCOPairRequestBuilder setTakeProfitGoodTill(int takeProfitGoodTill) {
            this.takeProfitGoodTill = takeProfitGoodTill;
            return this;
        }

        public EditDealOCOPairRequestBuilder setOrderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public EditDealOCOPairRequestBuilder setTakeProfitPrice(double takeProfitPrice) {
            this.takeProfitPrice = takeProfitPrice;
            return this;
        }

        /**
         * Sets only the listener; setReceiveUpdate must be called separately to turn the flag on.
         */
        public EditDealOCOPairRequestBuilder setUpdateListener(Consumer<StatusEvent> updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        public EditDealOCOPairRequestBuilder setStopLossGoodTill(int stopLossGoodTill) {
            this.stopLossGoodTill = stopLossGoodTill;
            return this;
        }

        public EditDealOCOPairRequestBuilder setStopLossPrice(double stopLossPrice) {
            this.stopLossPrice = stopLossPrice;
            return this;
        }
    }
}
