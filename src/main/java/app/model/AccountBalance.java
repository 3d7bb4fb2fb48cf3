package app.model;

/**
 * Account margin figures: free margin, equity, floating profit, margin ratio and the alert state (0 none, 1-3 the alert level reached).
 */
public interface AccountBalance {
    double getFreeMargin();

    double getEquity();

    double getFloatingPNL();

    double getMarginRatio();

    int getMarginState();
}
