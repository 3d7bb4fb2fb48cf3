package app.model;

/**
 * Request for liquidateMultiple: closes the positions of one contract and side at market.
 */
public interface TradeOrder extends Subscribable {
    String getContractCode();
    boolean isBuyOrSell();
    int getAcceptPips();
    double getPrice();
    String getPriceTag();
    double getAmount();
    int getLiquidationMethod();
}
