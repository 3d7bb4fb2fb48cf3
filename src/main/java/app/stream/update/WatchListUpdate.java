/*
 * Immutable action of fixed type "WatchListUpdate" carrying a MarketEvent payload. Lombok supplies
 * the getter, equality and a "set"-prefixed builder.
 */
package app.stream.update;

import app.stream.event.MarketEvent;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@Builder(setterPrefix = "set")
@EqualsAndHashCode
public class WatchListUpdate implements Action<MarketEvent> {
    public static final String TYPE = "WatchListUpdate";
    MarketEvent payload;



    @Override
    public String getType() {
        return TYPE;
    }
}
