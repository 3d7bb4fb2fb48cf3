/*
 * Lombok value holding positions and orders, each kind kept in a live map and a deleted map with
 * integer keys in ascending order, plus two integer-to-integer multimaps. Fields left out of the
 * builder default to empty collections, and toBuilder yields a copy with chosen fields replaced.
 */
package app.account;

import io.vavr.collection.Multimap;
import io.vavr.collection.HashMultimap;

import java.util.Collections;
import java.util.SortedMap;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
public class TradeRepository {
    /**
     * Collections.emptySortedMap rejects writes, so new contents arrive as a new map through the
     * builder.
     */
    @Builder.Default
    SortedMap<Integer, Position>           positions           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, Position>           deletedPositions           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        workingOrders           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        deletedWorkingOrders           = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        executedOrders          = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        deletedExecutedOrders          = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        cancelledOrders         = Collections.emptySortedMap();
    @Builder.Default
    SortedMap<Integer, OrderRecord>        deletedCancelledOrders         = Collections.emptySortedMap();
    /**
     * Values are kept in sets, so a repeated key and value pair is stored once.
     */
    @Builder.Default
    Multimap<Integer, Integer> refMapping = HashMultimap.withSet().empty();
    @Builder.Default
    Multimap<Integer, Integer> reverseRefMapping = HashMultimap.withSet().empty();
}
