/*
 * Immutable description of an order edit: order number, price, amount, expiry, optional
 * take-profit and stop-loss legs, comment, order type, time in force, and whether status updates
 * go to a callback. Values enter only through EditOrderRequestBuilder, which fills in a default
 * order number and comment when their setters were never called. build then passes everything to
 * the package-private constructor. The TradeItem accessors expose each field, and equals and
 * hashCode cover every field, doubles by their bit patterns, so the two stay consistent.
 */
package app.trade;

import app.model.StatusEvent;
import app.model.TradeItem;

import java.util.function.Consumer;

public final class EditOrderRequest implements TradeItem {

    private final String orderNo;
    private final double price;
    private final double amount;
    private final int goodTill;
    /**
     * Presence flag for the take-profit leg. Its price and good-till fields are kept even when the
     * flag is false, and both still take part in equals.
     */
    private final boolean takeProfitPresent;
    private final double takeProfitPrice;
    private final int takeProfitGoodTill;
    /**
     * Same pattern for the stop-loss leg: flag, price and good-till are independent values.
     */
    private final boolean stopLossPresent;
    private final double stopLossPrice;
    private final int stopLossGoodTill;
    private final String comment;
    private final int orderType;
    private final int timeInForce;

    /**
     * Flag read through isReceiveUpdate. The callback below is read through getReceiveUpdate, so
     * the two similar names return different things.
     */
    private final boolean receiveUpdate;
    /**
     * May be null when the builder never received a callback; equals and hashCode handle that
     * case.
     */
    private final Consumer<StatusEvent> receiveUpdateCallback;

    /**
     * Package-private so that requests come from the builder; every argument is stored as given.
     */
    EditOrderRequest(String orderNo, double price, double amount, int goodTill, boolean takeProfitPresent, double takeProfitPrice, int takeProfitGoodTill, boolean stopLossPresent, double stopLossPrice, int stopLossGoodTill, String comment, int orderType, int timeInForce, boolean receiveUpdate, Consumer<StatusEvent> receiveUpdateCallback) {
        this.orderNo = orderNo;
        this.price = price;
        this.amount = amount;
        this.goodTill = goodTill;
        this.takeProfitPresent = takeProfitPresent;
        this.takeProfitPrice = takeProfitPrice;
        this.takeProfitGoodTill = takeProfitGoodTill;
        this.stopLossPresent = stopLossPresent;
        this.stopLossPrice = stopLossPrice;
        this.stopLossGoodTill = stopLossGoodTill;
        this.comment = comment;
        this.orderType = orderType;
        this.timeInForce = timeInForce;
        this.receiveUpdate = receiveUpdate;
        this.receiveUpdateCallback = receiveUpdateCallback;
    }

    /**
     * Each call returns a fresh builder, so builders are never shared between requests.
     */
    public static EditOrderRequestBuilder builder() {
        return new EditOrderRequestBuilder();
    }

    @Override
    public double getAmount() {
        return this.amount;
    }

    @Override
    public String getOrderNo() {
        return this.orderNo;
    }

    @Override
    public double getStopLossPrice() {
        return this.stopLossPrice;
    }

    /**
     * Compares all fifteen fields: the primitive fields first, then order number, comment and
     * callback.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EditOrderRequest)) return false;
        final EditOrderRequest other = (EditOrderRequest)o;
        // Double.compare rather than == for every double: NaN matches NaN, while 0.0 and -0.0
        // count as different prices, matching the bit-based hashing below.
        if (Double.compare(this.getPrice(), other.getPrice()) != 0) return false;
        if (Double.compare(this.getAmount(), other.getAmount()) != 0) return false;
        if (this.getGoodTill() != other.getGoodTill()) return false;
        if (this.isTakeProfitPresent() != other.isTakeProfitPresent()) return false;
        if (Double.compare(this.getTakeProfitPrice(), other.getTakeProfitPrice()) != 0) return false;
        if (this.getTakeProfitGoodTill() != other.getTakeProfitGoodTill()) return false;
        if (this.isStopLossPresent() != other.isStopLossPresent()) return false;
        if (Double.compare(this.getStopLossPrice(), other.getStopLossPrice()) != 0) return false;
        if (this.getStopLossGoodTill() != other.getStopLossGoodTill()) return false;
        if (this.getOrderType() != other.getOrderType()) return false;
        if (this.getTimeInForce() != other.getTimeInForce()) return false;
        if (this.isReceiveUpdate() != other.isReceiveUpdate()) return false;
        // Strings compare by value, with two nulls treated as equal.
        final String this$orderNo = this.getOrderNo(), other$orderNo = other.getOrderNo();
        if (this$orderNo == null ? other$orderNo != null : !this$orderNo.equals(other$orderNo)) return false;
        final String this$comment = this.getComment(), other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        // The callback compares through its own equals. For lambdas that is identity, so two
        // requests built from separate lambda instances are not equal even when every other field
        // matches.
        final Consumer this$receiveUpdate = this.getReceiveUpdate(), other$receiveUpdate = other.getReceiveUpdate();
        if (this$receiveUpdate == null ? other$receiveUpdate != null : !this$receiveUpdate.equals(other$receiveUpdate)) return false;
        return true;
    }

    @Override
    public double getTakeProfitPrice() {
        return this.takeProfitPrice;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    @Override
    public String getComment() {
        return this.comment;
    }

    @Override
    public int getTakeProfitGoodTill() {
        return this.takeProfitGoodTill;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Each double is folded to an int by XOR of its upper and lower 32 bits. For price 1.0 the
        // bits are 0x3FF0000000000000 and the halves are 0x3FF00000 and 0, so 1072693248 is added
        // after the multiply by 59.
        final long $price = Double.doubleToLongBits(this.getPrice());
        result = result * PRIME + (int)($price >>> 32 ^ $price);
        final long $amount = Double.doubleToLongBits(this.getAmount());
        result = result * PRIME + (int)($amount >>> 32 ^ $amount);
        // int fields are added as they are, and booleans add 79 or 97. Running values past the int
        // range wrap silently, which only changes the hash.
        result = result * PRIME + this.getGoodTill();
        result = result * PRIME + (this.isTakeProfitPresent() ? 79 : 97);
        final long $takeProfitPrice = Double.doubleToLongBits(this.getTakeProfitPrice());
        result = result * PRIME + (int)($takeProfitPrice >>> 32 ^ $takeProfitPrice);
        result = result * PRIME + this.getTakeProfitGoodTill();
        result = result * PRIME + (this.isStopLossPresent() ? 79 : 97);
        final long $stopLossPrice = Double.doubleToLongBits(this.getStopLossPrice());
        result = result * PRIME + (int)($stopLossPrice >>> 32 ^ $stopLossPrice);
        result = result * PRIME + this.getStopLossGoodTill();
        result = result * PRIME + this.getOrderType();
        result = result * PRIME + this.getTimeInForce();
        result = result * PRIME + (this.isReceiveUpdate() ? 79 : 97);
        final Object $orderNo = this.getOrderNo();
        // Null object fields add 43, so a null order number or comment hashes consistently with
        // equals treating two nulls as matching.
        result = result * PRIME + ($orderNo == null ? 43 : $orderNo.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $receiveUpdate = this.getReceiveUpdate();
        result = result * PRIME + ($receiveUpdate == null ? 43 : $receiveUpdate.hashCode());
        return result;
    }

    @Override
    public int getStopLossGoodTill() {
        return this.stopLossGoodTill;
    }

    @Override
    public boolean isStopLossPresent() {
        return this.stopLossPresent;
    }

    @Override
    public boolean isTakeProfitPresent() {
        return this.takeProfitPresent;
    }

    @Override
    public int getGoodTill() {
        return this.goodTill;
    }

    @Override
    public int getOrderType() {
        return this.orderType;
    }

    @Override
    public int getTimeInForce() {
        return this.timeInForce;
    }

    @Override
    public boolean isReceiveUpdate() {
        return receiveUpdate;
    }

    /**
     * Returns the stored callback, not the flag; nothing in this class invokes it.
     */
    @Override
    public Consumer<StatusEvent> getReceiveUpdate() {
        return receiveUpdateCallback;
    }

    /**
     * Prints every field, with the callback shown through its own toString.
     */
    @Override
    public String toString() {
        return "EditOrderRequestImpl(orderNo=" + this.getOrderNo() + ", price=" + this.getPrice() + ", amount=" + this.getAmount() +
                ", goodTill=" + this.getGoodTill() + ", takeProfitPresent=" + this.isTakeProfitPresent() + ", takeProfitPrice=" +
                this.getTakeProfitPrice() + ", takeProfitGoodTill=" + this.getTakeProfitGoodTill() + ", stopLossPresent=" +
                this.isStopLossPresent() + ", StopLossPrice=" + this.getStopLossPrice() + ", stopLossGoodTill=" +
                this.getStopLossGoodTill() + ", comment=" + this.getComment() + ", orderType=" + this.getOrderType() +
                ", timeInForce=" + this.getTimeInForce() + ", isReceiveUpdate=" +
                this.isReceiveUpdate() + ", receiveUpdate=" + this.getReceiveUpdate() + ")";
    }

    /**
     * Mutable collector. Fields never set build as 0, false or null, except orderNo and comment,
     * whose Set flags let build tell an explicit value from an absent one.
     */
    public static class EditOrderRequestBuilder {
        /**
         * Becomes true on the first orderNo call and is never reset, even if that call passes
         * null.
         */
        private boolean orderNoSet;
        private String orderNo;
        private double price;
        private double amount;
        private int goodTill;
        private boolean takeProfitPresent;
        private double takeProfitPrice;
        private int takeProfitGoodTill;
        private boolean stopLossPresent;
        private double stopLossPrice;
        private int stopLossGoodTill;
        private boolean commentSet;
        private String comment;
        private int orderType;
        private int timeInForce;
        private boolean receiveUpdate;
        private Consumer<StatusEvent> receiveUpdateCallback;

        EditOrderRequestBuilder() {
        }

        /**
         * Setters hold no checks: any double, including negative or NaN values, is stored and
         * carried into the request.
         */
        public EditOrderRequestBuilder stopLossPrice(double stopLossPrice) {
            this.stopLossPrice = stopLossPrice;
            return this;
        }

        public EditOrderRequestBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public EditOrderRequestBuilder price(double price) {
            this.price = price;
            return this;
        }

        public EditOrderRequestBuilder takeProfitPrice(double takeProfitPrice) {
            this.takeProfitPrice = takeProfitPrice;
            return this;
        }

        public String toString() {
            return "EditOrderRequestImpl.EditOrderRequestImplBuilder(orderNo$value=" + this.orderNo + ", price=" + this.price + ", amount=" + this.amount + ", goodTill=" + this.goodTill + ", takeProfitPresent=" + this.takeProfitPresent + ", takeProfitPrice=" + this.takeProfitPrice + ", takeProfitGoodTill=" + this.takeProfitGoodTill + ", stopLossPresent=" + this.stopLossPresent + ", StopLossPrice=" + this.stopLossPrice + ", stopLossGoodTill=" + this.stopLossGoodTill + ", comment$value=" + this.comment + ", orderType=" + this.orderType + ", timeInForce=" + this.timeInForce + ", isReceiveUpdate=" + this.receiveUpdate + ", receiveUpdate=" + this.receiveUpdateCallback + ")";
        }

        public EditOrderRequestBuilder takeProfitGoodTill(int takeProfitGoodTill) {
            this.takeProfitGoodTill = takeProfitGoodTill;
            return this;
        }

        public EditOrderRequestBuilder stopLossGoodTill(int stopLossGoodTill) {
            this.stopLossGoodTill = stopLossGoodTill;
            return this;
        }

        public EditOrderRequestBuilder takeProfitPresent(boolean takeProfitPresent) {
            this.takeProfitPresent = takeProfitPresent;
            return this;
        }

        public EditOrderRequestBuilder goodTill(int goodTill) {
            this.goodTill = goodTill;
            return this;
        }

        public EditOrderRequestBuilder stopLossPresent(boolean stopLossPresent) {
            this.stopLossPresent = stopLossPresent;
            return this;
        }

        public EditOrderRequestBuilder orderType(int orderType) {
            this.orderType = orderType;
            return this;
        }

        public EditOrderRequestBuilder timeInForce(int timeInForce) {
            this.timeInForce = timeInForce;
            return this;
        }

        public EditOrderRequestBuilder receiveUpdate(boolean receiveUpdate) {
            this.receiveUpdate = receiveUpdate;
            return this;
        }

        public EditOrderRequestBuilder receiveUpdateCallback(Consumer<StatusEvent> receiveUpdateCallback) {
            this.receiveUpdateCallback = receiveUpdateCallback;
            return this;
        }

        /**
         * Reads the builder without changing it, so repeated calls give equal requests unless a
         * setter runs in between.
         */
        public EditOrderRequest build() {
            String orderNo = this.orderNo;
            // An explicit orderNo(null) keeps null here because orderNoSet is true; only a builder
            // that never saw orderNo gets defaultOrderNo().
            if (!this.orderNoSet) orderNo = defaultOrderNo();
            String comment = this.comment;
            // Same rule for the comment, with the default taken from defaultComment().
            if (!this.commentSet) comment = EditOrderRequest.defaultComment();
            return new EditOrderRequest(orderNo, this.price, this.amount, this.goodTill, this.takeProfitPresent, this.takeProfitPrice, this.takeProfitGoodTill, this.stopLossPresent, this.stopLossPrice, this.stopLossGoodTill, comment, this.orderType, this.timeInForce, this.receiveUpdate, this.receiveUpdateCallback);
        }

        /**
         * Setting the flag alongside the value is what stops build from replacing it with the
         * default.
         */
        public EditOrderRequestBuilder comment(String comment) {
            this.comment = comment;
            this.commentSet = true;
            return this;
        }

        /**
         * Marks orderNoSet so that build keeps this value, null included.
         */
        public EditOrderRequestBuilder orderNo(String orderNo) {
            this.orderNo = orderNo;
            this.orderNoSet = true;
            return this;
        }
    }

    /**
     * Supplies the comment used when the builder's comment setter was never called.
     */
    private static String defaultComment() {
        return "";
    }

    /**
     * Supplies the order number used when the builder's orderNo setter was never called.
     */
    private static String defaultOrderNo() {
        return "";
    }
}
