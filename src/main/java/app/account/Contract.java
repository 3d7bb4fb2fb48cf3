package app.account;

import lombok.Value;

/**
 * Settings of one contract from the (7,1) contract list. baseCurrency and currencyCode name the
 * two currencies of the pair; contractSize is the number of units in one lot.
 */
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public class Contract {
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
}
