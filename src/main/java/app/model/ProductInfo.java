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

    /**
     * Fills in the parts of the info that its messages left out, from the parts it has.
     */
    void normalize();

    /**
     * Throws IllegalStateException when the info cannot set up a contract: no contract code, or
     * negative digits.
     */
    void validate();
}
