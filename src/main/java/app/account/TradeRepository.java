package app.account;

import i.a.qp.ci;
import i.a.qp.yi;

import java.util.Collections;
import java.util.SortedMap;

import lombok.Builder;
import lombok.Value;

/**
 * Immutable snapshot; changes go through toBuilder. Every sorted map defaults to an empty,
 * unmodifiable map when the builder leaves it unset, so callers can iterate without null checks.
 */
@Value
@Builder(toBuilder = true)
public class TradeRepository {
    /**
     * Ascending integer keys fix the order in which PositionCalculator visits positions.
     */
    @Builder.Default
    SortedMap<Integer, Position>           openPositions           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, Position>           openPositionsDeleted           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        workingOrders           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        workingOrdersDeleted           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        executedOrders          = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        executedOrdersDeleted          = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        cancelledOrders         = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        cancelledOrdersDeleted         = Collections.emptySortedMap();
    @Builder.Default
    ci<Integer, Integer> executedOrderForPositions = yi.withSet().b();
    @Builder.Default
    ci<Integer, Integer> positionForExecutedOrders = yi.withSet().b();
}
