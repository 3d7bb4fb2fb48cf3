package app.model;

/**
 * Request for requestSnapshot, answered with a PriceSnapshot rather than a trade record.
 */
public interface TradeRecord extends Subscribable {
    String getSymbol();
    double getSize();
    boolean isOpen();
    double getEntry();
    double getExit();
    double getPnl();
    String getComment();
    int getSequence();
    int getLevel();
    boolean isFilled();
    boolean isClosed();
    int getPriority();
    String getTrader();
    String getBook();
}
