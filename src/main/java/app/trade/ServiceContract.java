package app.trade;

import app.model.ReportHandler;

/**
 * Joins TradeSession and ReportHandler into one type, with stop().
 */
public interface ServiceContract extends TradeSession, ReportHandler {

    /**
     * Ends the price and event subscriptions handed out, so their consumers get nothing more.
     */
    void stop();
}
