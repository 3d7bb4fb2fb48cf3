package app.model;

/**
 * An open position with its take-profit and stop-loss orders.
 */
public interface PositionProvider {
}
