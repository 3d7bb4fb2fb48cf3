/*
 * Carries a trade date as the payload of a TradeDayUpdate action, and the builder's setter is
 * named setTradeDate.
 */
package app.stream.update;

import java.time.LocalDate;
import lombok.Builder;
import lombok.Value;

/**
 * A new trade date from a (9,*) message.
 */
@Value
@Builder(setterPrefix = "set")
public class TradeDayUpdate implements Action<LocalDate> {
    public static final String TYPE = "TradeDayUpdate";
    LocalDate tradeDate;

    @Override
    public LocalDate getPayload() {
        return tradeDate;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
