package app.model;

/**
 * Request for requestItem, answered with an ItemSummary.
 */
public interface TradeItem extends Subscribable {
    double getWeight();
    String getName();
    double getStart();
    double getEnd();
    double getLimit();
    String getComment();
    int getLevel();
    int getRank();
    boolean isOpen();
    boolean isClosed();
    int getCount();
}
