package app.model;

/**
 * Reply to the trading client's init.
 */
public interface TradeRequest {
}
