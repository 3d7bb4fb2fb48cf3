package app.stream.update;

import app.stream.event.MarketEvent;
import lombok.Builder;
import lombok.Value;

/**
 * A (7,1) contract list message to merge into the contract settings.
 */
@Value
@Builder
public class ContractSetting implements Action<MarketEvent> {
    public static final String TYPE = "ContractSettingUpdate";
    MarketEvent event;

    @Override
    public MarketEvent getPayload() {
        return event;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
