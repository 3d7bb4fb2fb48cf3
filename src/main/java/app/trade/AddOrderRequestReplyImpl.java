/*
 * Lombok builder-built record of one order reply, including its take-profit and stop-loss prices,
 * exposed as a PositionRecord.
 */
package app.trade;

import app.model.PositionRecord;

@lombok.Data
@lombok.Builder
public class AddOrderRequestReplyImpl implements PositionRecord {
    String orderNo;
    String contractCode;
    boolean buyOrSell;
    double requestPrice;
    double amount;
    String ocoRef;
    double takeProfitPrice;
    double stopLossPrice;
}
