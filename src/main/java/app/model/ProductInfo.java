package app.model;

/**
 * Precision and decimals, and tick size and step, are separate fields, and nothing here keeps each
 * pair equal.
 */
public interface ProductInfo {
    String getSymbol();
    double getTickSize();
    double getLotSize();
    int getPrecision();
    String getExchange();
    String getCurrency();
    double getMinQty();
    String getType();
    double getMaxQty();
    String getDescription();
    boolean isActive();
    double getMargin();
    int getRank();
    String getGroup();
    boolean isTradable();
    int getDecimals();
    double getStep();
    int getIndex();
    String getCode();
}
