package app.model;

/**
 * Reply to an order edit.
 */
public interface TradeDetailResult {
}
