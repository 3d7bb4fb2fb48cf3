package app.trade;

import app.model.ReportHandler;

/**
 * Joins TradeSession and ReportHandler into one type and adds no members.
 */
public interface ServiceContract extends TradeSession, ReportHandler {


}
