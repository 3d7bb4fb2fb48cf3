package app.account;

import java.util.SortedMap;
import lombok.Builder;
import lombok.Value;

/**
 * Closed-position history, keyed and sorted by ItemKey.
 */
@Value
@Builder(setterPrefix = "set", toBuilder = true)
public class HistoryState {
    SortedMap<ItemKey, HistoryItem> items;
}
