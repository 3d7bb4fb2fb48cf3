package app.model;

/**
 * Request for TradingClient.requestQuote, answered with a PriceQuote.
 */
public interface OrderSummary extends Subscribable {
    double getAmount();
    String getDescription();
    double getTotal();
    int getCount();
    String getCurrency();
}
