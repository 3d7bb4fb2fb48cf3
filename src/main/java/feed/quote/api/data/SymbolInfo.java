package feed.quote.api.data;

import lombok.Value;

/**
 * A symbol the chart feed serves, with its place in the feed's list.
 */
@Value
public class SymbolInfo {
    String name;
    int index;
}
