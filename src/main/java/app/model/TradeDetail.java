package app.model;

/**
 * Request for requestPosition, answered with a PositionRecord.
 */
public interface TradeDetail extends Subscribable {
    String getSymbol();
    double getSize();
    boolean isLong();
    double getEntry();
    double getExit();
    double getPnl();
    String getComment();
    int getTicket();
    int getLevel();
    boolean isFilled();
    boolean isClosed();
    int getPriority();
    String getTrader();
    boolean isPending();
    boolean isCancelled();
}
