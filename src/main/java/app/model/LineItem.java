package app.model;

/**
 * One liquidated position in the reply to a multiple liquidation.
 */
public interface LineItem {
    String getOpenRef();
    String getLiqRef();
    String getContractCode();
    boolean isBuyOrSell();
    double getRequestPrice();
    double getExecutedPrice();
    double getAmount();
}
