package app.account;

import app.trade.ContractPartial;
import lombok.Value;

/**
 * Settings of one contract from the (7,1) contract list. baseCurrency and currencyCode name the
 * two currencies of the pair; contractSize is the number of units in one lot.
 */
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public class Contract implements ContractPartial {
    String contractCode;
    double contractRate;
    String name;
    String englishName;
    String tcName;
    String scName;
    String baseCurrency;
    String currencyCode;
    int contractSize;
    boolean dealQuote;
    boolean viewable;
    boolean tradeable;
    boolean buySellDisplay;
    int orderPrecision;
    int tradeSizeMax;
    int tradeSizeMin;
    double bidInterval;
    double askInterval;
    int decimalPlace;
    boolean cashDealQuote;
    int currencyType;
    double closeBid;
    double closeAsk;
    // not sent in (7,1): zero unless a builder sets them
    double amountStep;
    int displayOrder;
    int acceptPips;
    double pipValue;
    int groupId;

    public int getDigits() {
        return decimalPlace;
    }

    public String getContractName() {
        return name;
    }

    public double getMinAmount() {
        return tradeSizeMin;
    }

    public String getQuoteCurrency() {
        return currencyCode;
    }

    public double getMaxAmount() {
        return tradeSizeMax;
    }

    public String getCategory() {
        return String.valueOf(currencyType);
    }

    public boolean isTradable() {
        return tradeable;
    }

    public String getDescription() {
        return englishName;
    }

    public boolean isVisible() {
        return viewable;
    }

    public String getMarket() {
        return contractCode;
    }
}
