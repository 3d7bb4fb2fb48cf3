/*
 * Immutable action of type "WatchListContractSubUpdate". It reports a contract subscription
 * result: the market event, whether two subscription stages have completed, a labeled error, the
 * contract subscription list and a success flag. Lombok generates getters, equality and a builder
 * with "set"-prefixed setters.
 */
package app.stream.update;

import app.stream.event.MarketEvent;
import app.model.Labeled;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

import java.util.List;

@Value
@Builder(setterPrefix = "set")
@EqualsAndHashCode
public class WatchListContractSubUpdate implements Action<MarketEvent> {
    public static final String TYPE = "WatchListContractSubUpdate";
    MarketEvent payload;
    boolean fxServerSubsCompleted;
    boolean priceAgentSubsCompleted;
    Labeled error;
    List<String> contractSubs;
    boolean success;

    @Override
    public String getType() {
        return TYPE;
    }
}
