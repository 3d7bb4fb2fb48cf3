package app.model;

import java.time.LocalDateTime;

/**
 * Writes are opt-in: unless overridden, the stop-loss and take-profit setters throw
 * ModelException.
 */
public interface PositionBase {
    default void setStopLoss(double v) { throw new ModelException(); }
    default void setTakeProfit(double v) { throw new ModelException(); }

    /**
     * LocalDateTime.MIN marks an unset time, so compare against it rather than against null.
     */
    default LocalDateTime getOpenedAt() { return LocalDateTime.MIN; }
    default LocalDateTime getClosedAt() { return LocalDateTime.MIN; }

    String getSymbol();
    double getSize();
    boolean isLong();
    int getTicket();
    /**
     * Entry, exit, level and priority default to zero when not supplied.
     */
    default double getEntry() { return 0.0; }
    default double getExit() { return 0.0; }
    default int getLevel() { return 0; }
    default int getPriority() { return 0; }
    LocalDateTime getStart();
    double getPnl();
    LocalDateTime getEnd();
    double getCommission();
    double getSwap();
    double getRate();
}
