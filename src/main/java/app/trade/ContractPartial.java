/*
 * Declares the read-only properties of a contract: code, name, currencies, amount limits and step,
 * digits, pip settings, display and grouping, and market. ContractSetting forwards each of these
 * getters to a held instance.
 */
package app.trade;

public interface ContractPartial {
    String getContractCode();

    int getDigits();

    String getContractName();

    String getBaseCurrency();

    double getMinAmount();

    String getQuoteCurrency();

    double getMaxAmount();

    String getCategory();

    boolean isTradable();

    double getAmountStep();

    int getDisplayOrder();

    String getDescription();

    boolean isVisible();

    int getAcceptPips();

    double getPipValue();

    int getGroupId();

    String getMarket();
}
