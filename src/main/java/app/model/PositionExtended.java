package app.model;

/**
 * A position view that also reports its profit and the amounts of its stop-loss and take-profit
 * orders.
 */
public interface PositionExtended extends PositionBase {
    boolean isStopLossOrderAvailable();
    double getProfit();
    double getStopLossAmount();
    double getTakeProfitAmount();
    int getStopLossGoodTillCount();
}
