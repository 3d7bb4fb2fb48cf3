package app.model;

/**
 * Reply to requestPosition, holding symbol, direction and profit figures.
 */
public interface PositionRecord {
    String getSymbol();
    double getSize();
    boolean isLong();
    String getVenue();
    double getEntry();
    double getExit();
    double getPnl();
    String getNote();
}
