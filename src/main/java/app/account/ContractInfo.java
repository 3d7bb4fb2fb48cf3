package app.account;

import app.trade.PriceBounds;
import lombok.Value;

/**
 * Spreads (in points) and lot limits of one contract from the (7,3) message.
 */
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public class ContractInfo implements PriceBounds {
    double bidSpread;
    double askSpread;
    double minLot;
    double incrementLot;

    /** The bid spread. */
    public double getLowerBound() {
        return bidSpread;
    }

    /** The ask spread. */
    public double getUpperBound() {
        return askSpread;
    }
}
