package app.model;

/**
 * Request for editDealOCOPair: the take-profit and stop-loss orders of an open position.
 */
public interface TradeSummary extends Subscribable {
    String getOrderNo();
    boolean isTakeProfitPresent();
    double getTakeProfitPrice();
    int getTakeProfitGoodTill();
    boolean isStopLossPresent();
    double getStopLossPrice();
    int getStopLossGoodTill();
}
