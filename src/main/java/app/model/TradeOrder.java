package app.model;

/**
 * Request passed to TradingClient.placeOrder, answered with ItemListHolder lines.
 */
public interface TradeOrder extends Subscribable {
    String getSymbol();
    double getPrice();
    /**
     * Direction appears both as isBuy and getSide, and no code here keeps the two consistent.
     */
    boolean isBuy();
    double getVolume();
    int getSide();
    String getAccount();
    int getStatus();
}
