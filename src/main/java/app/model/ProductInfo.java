package app.model;

/**
 * Settings and spreads of one contract.
 */
public interface ProductInfo {
    String getContractCode();
    int getDigits();
    String getContractName();
    String getBaseCurrency();
    double getMinAmount();
    String getQuoteCurrency();
    double getMaxAmount();
    String getCategory();
    boolean isTradable();
    String getDescription();
    boolean isVisible();
    String getMarket();
    double getLowerBound();
    double getUpperBound();
}
