/*
 * Read-only quote of one symbol: bid, ask, last, high, low, exchange and timestamp.
 */
package app.model;

public interface PriceQuote {
    String getSymbol();
    double getBid();
    boolean isTradable();
    String getExchange();
    double getAsk();
    double getLast();
    double getHigh();
    double getLow();
    String getTimestamp();
}
