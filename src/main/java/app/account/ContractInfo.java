package app.account;

import lombok.Value;

/**
 * Spreads (in points) and lot limits of one contract from the (7,3) message.
 */
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public class ContractInfo {
    double bidSpread;
    double askSpread;
    double maxLot;
    double incrementLot;
}
