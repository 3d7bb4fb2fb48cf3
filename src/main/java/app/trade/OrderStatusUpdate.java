/*
 * Carries an order status code and its description as an immutable value, built through a builder
 * and compared by both fields.
 */
package app.trade;

import app.model.StatusEvent;

public final class OrderStatusUpdate implements StatusEvent {
    private final int status;
    private final String description;

    OrderStatusUpdate(int status, String description) {
        this.status = status;
        this.description = description;
    }

    /**
     * Each call starts a fresh builder.
     */
    public static OrderStatusUpdateBuilder builder() {
        return new OrderStatusUpdateBuilder();
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Equal when status codes match and the descriptions are both null or equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OrderStatusUpdate)) {
            return false;
        }
        OrderStatusUpdate other = (OrderStatusUpdate) o;
        if (getStatus() != other.getStatus()) {
            return false;
        }
        String thisDescription = getDescription();
        String otherDescription = other.getDescription();
        if (thisDescription == null ? otherDescription != null : !thisDescription.equals(otherDescription)) {
            return false;
        }
        return true;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Example: status 3 with a null description gives (3 + 59) * 59 + 43 = 3701.
     */
    @Override
    public int hashCode() {
        int result = getStatus() + 59;
        String thisDescription = getDescription();
        return result * 59 + (thisDescription == null ? 43 : thisDescription.hashCode());
    }

    @Override
    public String toString() {
        return "OrderStatusUpdateImpl(status=" + getStatus() + ", description=" + getDescription() + ")";
    }

    /**
     * Mutable builder: unset fields give status 0 and a null description, with no checks at build
     * time.
     */
    public static class OrderStatusUpdateBuilder {
        private int status;
        private String description;

        OrderStatusUpdateBuilder() {}

        public OrderStatusUpdate build() {
            return new OrderStatusUpdate(status, description);
        }

        @Override
        public String toString() {
            return "OrderStatusUpdateImpl.OrderStatusUpdateImplBuilder(status=" + status + ", description="
                    + description + ")";
        }

        public OrderStatusUpdateBuilder description(String description) {
            this.description = description;
            return this;
        }

        public OrderStatusUpdateBuilder status(int status) {
            this.status = status;
            return this;
        }
    }
}
