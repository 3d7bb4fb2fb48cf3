package app.stream.update;

import app.stream.event.MarketEvent;
import java.util.List;
import lombok.Builder;
import lombok.Value;

/**
 * A batch of (7,4) price messages and the distinct contract codes they name.
 */
@Value
@Builder
public class PriceUpdate implements Action<PriceUpdate.Payload> {
    public static final String TYPE = "PriceUpdate";
    Payload payload;

    @Override
    public String getType() {
        return TYPE;
    }

    @Value
    @lombok.Builder
    public static class Payload {
        List<MarketEvent> events;
        List<String> contractCodes;
    }
}
