package app.stream.update;

import app.stream.event.MarketEvent;
import java.util.List;
import lombok.Builder;
import lombok.Value;

/**
 * A message of executed orders (8,3) and the order numbers it names.
 */
@Value
@Builder
public class OrderIdList implements Action<OrderIdList.Payload> {
    public static final String TYPE = "executedOrderUpdate";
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
