package app.model;

/**
 * Account summary: the balance record plus the figures computed from the positions, filled in
 * by fillAccountSummary.
 */
public interface OrderSettings extends AccountBalance {
    double getFreeMargin();
    double getEquity();
    double getFloatingPNL();
    double getMarginRatio();
    int getMarginState();
    void setFreeMargin(double freeMargin);
    void setEquity(double equity);
    void setFloatingPNL(double floatingPNL);
    void setMarginRatio(double marginRatio);
    void setMarginState(int marginState);
}
