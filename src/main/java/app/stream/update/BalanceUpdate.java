/*
 * Immutable action whose payload is a MarketEvent and whose type is always "BalanceUpdate". Lombok
 * generates getPayload and a builder whose setter is setPayload.
 */
package app.stream.update;

import app.stream.event.MarketEvent;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@Builder(setterPrefix = "set")
@EqualsAndHashCode
public class BalanceUpdate implements Action<MarketEvent> {

    public static final String TYPE = "BalanceUpdate";
    MarketEvent payload;

    @Override
    public String getType() {
        return TYPE;
    }
}
