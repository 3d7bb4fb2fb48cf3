package app.stream.update;

import app.stream.event.MarketEvent;
import java.util.List;
import lombok.Builder;
import lombok.Value;

/**
 * A message of cancelled orders (8,4) and the order numbers it names.
 */
@Value
@Builder
public class CancelledOrderUpdate implements Action<CancelledOrderUpdate.Payload> {
    public static final String TYPE = "CancelledOrderUpdated";
    Payload payload;

    @Override
    public String getType() {
        return TYPE;
    }

    @Value
    @lombok.Builder
    public static class Payload {
        MarketEvent event;
        List<String> orderNumbers;
    }
}
