/*
 * Immutable action of type "workingOrderUpdate" whose payload pairs a MarketEvent with a list of
 * order numbers. Unlike the other update actions, its builder methods have no "set" prefix, so
 * callers write payload(...).
 */
package app.stream.update;

import app.stream.event.MarketEvent;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

import java.util.List;

@Value
@Builder
@EqualsAndHashCode
public class WorkingOrderUpdateAction  implements Action<WorkingOrderUpdateAction.Payload>{

    public static final String TYPE = "workingOrderUpdate";
    Payload payload;

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The nested builder class is named PayloadBuilder; it is reached through Payload.builder().
     */
    @Value
    @Builder(builderClassName = "PayloadBuilder")
    public static class Payload {
        MarketEvent event;
        List<String> orderNumbers;
    }
}
