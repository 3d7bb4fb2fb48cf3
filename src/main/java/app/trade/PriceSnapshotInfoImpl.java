/*
 * An immutable value built with a Lombok builder, with getters, equals, hashCode and toString from
 * @Value.
 */
package app.trade;

import app.model.TagDetail;

import lombok.Builder;
import lombok.Value;

/**
 * One element of the /price-snapshot reply.
 */
@Value
@Builder
public class PriceSnapshotInfoImpl implements TagDetail {
    String contractCode;
    double bid;
    double ask;
    String tag;
    int decimalPlace;
    double closeBid;
    double closeAsk;
}
