/*
 * Immutable price record that ContractState keeps in its prices map under contractCode.
 */
package app.account;

import app.model.TagRecord;
import lombok.Value;

/**
 * Latest prices of one contract, spreads included.
 */
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public class ContractPrice implements TagRecord {
    String contractCode;
    /**
     * Values buy positions and gives the conversion rate in PositionMetricsCalculator.
     */
    double bid;
    double ask;
    double high;
    double highAsk;
    double low;
    double lowAsk;
    String tag;
}
