package app.model;

/**
 * Reply to addDeal: the executed market order.
 */
public interface PriceSnapshot {
    String getOrderNo();
    String getContractCode();
    boolean isBuyOrSell();
    double getRequestPrice();
    double getExecutedPrice();
    double getAmount();
    double getTakeProfitPrice();
    double getStopLossPrice();
}
