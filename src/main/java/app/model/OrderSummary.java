package app.model;

/**
 * Request for liquidate: closes (part of) one open position at market.
 */
public interface OrderSummary extends Subscribable {
    String getOrderNo();
    int getAcceptPips();
    double getPrice();
    String getPriceTag();
    double getAmount();
}
