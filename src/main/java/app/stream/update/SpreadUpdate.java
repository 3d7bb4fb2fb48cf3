package app.stream.update;

import app.account.ContractInfo;
import java.util.Map;
import lombok.Builder;
import lombok.Value;

/**
 * New spread and lot infos by contract code; each replaces the contract's whole info.
 */
@Value
@Builder
public class SpreadUpdate implements Action<Map<String, ContractInfo>> {
    public static final String TYPE = "SpreadUpdate";
    Map<String, ContractInfo> spreads;

    @Override
    public Map<String, ContractInfo> getPayload() {
        return spreads;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
