package app.model;

/**
 * Request for addOrder: a pending limit or stop order, with optional take-profit and stop-loss
 * orders. A refOrder other than "-1" names the position the order liquidates.
 */
public interface TradeDetail extends Subscribable {
    String getContractCode();
    double getPrice();
    boolean isBuyOrSell();
    boolean isLimitOrStop();
    double getAmount();
    int getGoodTill();
    boolean isTakeProfitPresent();
    double getTakeProfitPrice();
    int getTakeProfitGoodTill();
    boolean isStopLossPresent();
    double getStopLossPrice();
    int getStopLossGoodTill();
    String getRefOrder();
    String getComment();
}
