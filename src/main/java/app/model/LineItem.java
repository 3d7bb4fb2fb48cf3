package app.model;

/**
 * Order line with amount, cost and tax kept as separate doubles.
 */
public interface LineItem {
    String getCode();
    double getAmount();
    boolean isFlagged();
    String getLabel();
    String getUnit();
    double getCost();
    double getTax();
}
