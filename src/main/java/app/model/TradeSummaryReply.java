package app.model;

/**
 * Reply to a quote request.
 */
public interface TradeSummaryReply {
}
