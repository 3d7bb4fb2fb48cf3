package app.model;

/**
 * Reply to addOrder (and editOrder): the order as the server accepted it.
 */
public interface PositionRecord {
    String getOrderNo();
    String getContractCode();
    boolean isBuyOrSell();
    double getRequestPrice();
    double getAmount();
    String getOcoRef();
    double getTakeProfitPrice();
    double getStopLossPrice();
}
