package app.model;

/**
 * Request for requestSummary, answered with the member-less MarkerC.
 */
public interface TradeSummary extends Subscribable {
    String getSymbol();
    double getEntry();
    double getExit();
    int getRank();
    int getLevel();
    boolean isLive();
    boolean isClosed();
}
