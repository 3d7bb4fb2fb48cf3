package app.model;

/**
 * Request for editOrder: new price, amount and good-till of a working order, with its take-profit
 * and stop-loss.
 */
public interface TradeItem extends Subscribable {
    String getOrderNo();
    double getPrice();
    double getAmount();
    int getGoodTill();
    boolean isTakeProfitPresent();
    double getTakeProfitPrice();
    int getTakeProfitGoodTill();
    boolean isStopLossPresent();
    double getStopLossPrice();
    int getStopLossGoodTill();
    String getComment();
    int getOrderType();
    int getTimeInForce();
}
