package app.model;

/**
 * Request for addDeal: a market order, with optional take-profit and stop-loss orders.
 */
public interface TradeRecord extends Subscribable {
    String getContractCode();
    double getPrice();
    boolean isBuyOrSell();
    int getAcceptPips();
    double getAmount();
    boolean isTakeProfitPresent();
    double getTakeProfitPrice();
    int getTakeProfitGoodTill();
    boolean isStopLossPresent();
    double getStopLossPrice();
    int getStopLossGoodTill();
    String getRefOrder();
    String getComment();
    String getPriceTag();
}
