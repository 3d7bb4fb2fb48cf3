package app.trade;

/**
 * Contract fields that ContractSetting forwards one by one. Since it implements this interface,
 * any method added here must be forwarded there too.
 */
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

    String getDescription();

    boolean isVisible();

    String getMarket();
}
