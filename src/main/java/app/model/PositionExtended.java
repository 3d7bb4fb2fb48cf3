package app.model;

/**
 * Adds margin and leverage, and is listed by TradingSession.getExtendedPositions.
 */
public interface PositionExtended extends PositionBase {
    double getMargin();
    double getLeverage();
}
