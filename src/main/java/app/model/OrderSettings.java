package app.model;

/**
 * Every order member has a default, so an implementation overrides only the fields it supports;
 * the account summary's members below have none.
 */
public interface OrderSettings extends AccountBalance {
    /**
     * Unless overridden, every setter throws ModelException, which makes settings read-only by
     * default.
     */
    default void setLimit(double value) { throw new ModelException(); }
    default void setStop(double value) { throw new ModelException(); }
    default void setTarget(double value) { throw new ModelException(); }
    default void setTrail(double value) { throw new ModelException(); }
    default void setQuantity(int value) { throw new ModelException(); }

    /**
     * Unset numbers read as 0 and unset text as an empty string, never null.
     */
    default double getLimit() { return 0; }
    default double getStop() { return 0; }
    default double getTarget() { return 0; }
    default double getTrail() { return 0; }
    default double getMaxSlippage() { return 0; }
    default String getLabel() { return ""; }
    default double getOffset() { return 0; }
    default double getDelay() { return 0; }
    default double getRatio() { return 0; }
    default String getNote() { return ""; }
    default double getMargin() { return 0; }
    default double getLeverage() { return 0; }
    default double getCommission() { return 0; }
    default int getLots() { return 0; }

    /**
     * The account summary: the balance record plus the figures computed from the positions, filled
     * in by fillAccountSummary, and the account as UserHandler names it.
     */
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
    String getAccountNo();
    String getAccountName();
    String getCurrency();
    int getAccountType();
    double getCreditLimit();
}
