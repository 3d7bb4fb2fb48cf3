/*
 * Carries a request to close an order: the order number, an accepted pip tolerance, a price with
 * its tag, an amount, and whether to send status updates along with the consumer that receives
 * them. These are exposed through OrderSummary getters. All fields are final, and code outside
 * app.trade creates instances only through the nested builder, whose build() passes the collected
 * values to the package-private constructor in field order. The update flag and the consumer are
 * independent fields, so callers must set them consistently.
 */
package app.trade;

import app.model.OrderSummary;
import app.model.StatusEvent;

import java.util.function.Consumer;

public final class LiquidateRequest implements OrderSummary {
    private final String orderNo;
    private final int acceptPips;
    private final double price;
    private final String priceTag;
    private final double amount;
    private final boolean isReceiveUpdate;
    /**
     * The callback is stored as given. Lambdas compare by identity, so two requests built with
     * separately created lambdas are unequal even when every other field matches.
     */
    private final Consumer<StatusEvent> receiveUpdate;

    LiquidateRequest(String orderNo, int acceptPips, double price, String priceTag, double amount, boolean isReceiveUpdate, Consumer<StatusEvent> receiveUpdate) {
        this.orderNo = orderNo;
        this.acceptPips = acceptPips;
        this.price = price;
        this.priceTag = priceTag;
        this.amount = amount;
        this.isReceiveUpdate = isReceiveUpdate;
        this.receiveUpdate = receiveUpdate;
    }

    public static LiquidateRequestBuilder builder() {
        return new LiquidateRequestBuilder();
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public boolean equals(final Object o) {
        // No canEqual hook is needed here: the class is final, so no subclass can exist and the
        // instanceof check alone keeps equals symmetric.
        if (o == this) return true;
        if (!(o instanceof LiquidateRequest)) return false;
        final LiquidateRequest other = (LiquidateRequest) o;
        if (this.getAcceptPips() != other.getAcceptPips()) return false;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, matching the bit-based
        // hashing in hashCode.
        if (Double.compare(this.getPrice(), other.getPrice()) != 0) return false;
        if (Double.compare(this.getAmount(), other.getAmount()) != 0) return false;
        if (this.isReceiveUpdate() != other.isReceiveUpdate()) return false;
        final Object this$orderNo = this.getOrderNo();
        final Object other$orderNo = other.getOrderNo();
        if (this$orderNo == null ? other$orderNo != null : !this$orderNo.equals(other$orderNo)) return false;
        final Object this$priceTag = this.getPriceTag();
        final Object other$priceTag = other.getPriceTag();
        if (this$priceTag == null ? other$priceTag != null : !this$priceTag.equals(other$priceTag)) return false;
        // The consumer is compared with its own equals, which for a lambda means identity. The
        // same consumer instance is needed for two requests to be equal.
        final Object this$receiveUpdate = this.getReceiveUpdate();
        final Object other$receiveUpdate = other.getReceiveUpdate();
        if (this$receiveUpdate == null ? other$receiveUpdate != null : !this$receiveUpdate.equals(other$receiveUpdate))
            return false;
        return true;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The int field is added directly as its own hash. With acceptPips 3, the first step gives
        // 1 * 59 + 3 = 62. Doubles, the flag (79/97) and nulls (43) follow the same scheme as the
        // other value classes here.
        result = result * PRIME + this.getAcceptPips();
        final long $price = Double.doubleToLongBits(this.getPrice());
        result = result * PRIME + (int) ($price >>> 32 ^ $price);
        final long $amount = Double.doubleToLongBits(this.getAmount());
        result = result * PRIME + (int) ($amount >>> 32 ^ $amount);
        result = result * PRIME + (this.isReceiveUpdate() ? 79 : 97);
        final Object $orderNo = this.getOrderNo();
        result = result * PRIME + ($orderNo == null ? 43 : $orderNo.hashCode());
        final Object $priceTag = this.getPriceTag();
        result = result * PRIME + ($priceTag == null ? 43 : $priceTag.hashCode());
        final Object $receiveUpdate = this.getReceiveUpdate();
        result = result * PRIME + ($receiveUpdate == null ? 43 : $receiveUpdate.hashCode());
        return result;
    }

    @Override
    public int getAcceptPips() {
        return acceptPips;
    }

    @Override
    public String getPriceTag() {
        return priceTag;
    }

    @Override
    public boolean isReceiveUpdate() {
        return isReceiveUpdate;
    }

    @Override
    public Consumer<StatusEvent> getReceiveUpdate() {
        return receiveUpdate;
    }

    @Override
    public String toString() {
        // The printed label is LiquidateRequestImpl, and the consumer appears through its own
        // toString.
        return "LiquidateRequestImpl(orderNo=" + this.getOrderNo() + ", acceptPips=" + this.getAcceptPips() + ", price=" + this.getPrice() + ", priceTag=" + this.getPriceTag() + ", amount=" + this.getAmount() + ", isReceiveUpdate=" + this.isReceiveUpdate() + ", receiveUpdate=" + this.getReceiveUpdate() + ")";
    }

    /**
     * Unlike the other builders, its methods are prefixed with set, but they still return the
     * builder for chaining. Unset values default to a null orderNo, priceTag and consumer, 0 for
     * acceptPips, 0.0 for price and amount, and false for the flag.
     */
    public static class LiquidateRequestBuilder {
        private String orderNo;
        private int acceptPips;
        private double price;
        private String priceTag;
        private double amount;
        private boolean isReceiveUpdate;
        private Consumer<StatusEvent> receiveUpdate;

        LiquidateRequestBuilder() {
        }

        public LiquidateRequestBuilder setAcceptPips(int acceptPips) {
            this.acceptPips = acceptPips;
            return this;
        }

        public LiquidateRequestBuilder setPrice(double price) {
            this.price = price;
            return this;
        }

        @Override
        public String toString() {
            return "LiquidateRequestImpl.LiquidateRequestImplBuilder(orderNo=" + this.orderNo + ", acceptPips=" + this.acceptPips + ", price=" + this.price + ", priceTag=" + this.priceTag + ", amount=" + this.amount + ", isReceiveUpdate=" + this.isReceiveUpdate + ", receiveUpdate=" + this.receiveUpdate + ")";
        }

        public LiquidateRequestBuilder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public LiquidateRequestBuilder setPriceTag(String priceTag) {
            this.priceTag = priceTag;
            return this;
        }

        /**
         * No checks are made. Each call creates a new request from the current values, so one
         * builder can produce several requests that differ only in the fields changed between
         * calls.
         */
        public LiquidateRequest build() {
            return new LiquidateRequest(orderNo, acceptPips, price, priceTag, amount, isReceiveUpdate, receiveUpdate);
        }

        public LiquidateRequestBuilder setIsReceiveUpdate(boolean isReceiveUpdate) {
            this.isReceiveUpdate = isReceiveUpdate;
            return this;
        }

        public LiquidateRequestBuilder setOrderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public LiquidateRequestBuilder setReceiveUpdate(Consumer<StatusEvent> receiveUpdate) {
            this.receiveUpdate = receiveUpdate;
            return this;
        }
    }
}
