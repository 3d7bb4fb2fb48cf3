package app.model;

/**
 * Reply to requestSnapshot. Unlike PriceQuote, it carries open and close.
 */
public interface PriceSnapshot {
    String getSymbol();
    double getBid();
    boolean isLive();
    String getVenue();
    double getAsk();
    double getLast();
    double getOpen();
    double getClose();
}
