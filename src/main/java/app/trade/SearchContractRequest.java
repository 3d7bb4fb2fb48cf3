/*
 * Immutable request holding a search keyword and a result limit, built through newBuilder() with
 * setKeyword and setResultLimit and read through the OrderRef getters.
 */
package app.trade;

import app.model.OrderRef;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Builder(builderMethodName = "newBuilder", setterPrefix = "set")
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class SearchContractRequest implements OrderRef {
    String keyword;
    /**
     * Boxed, so it stays null when the builder never sets it.
     */
    Integer resultLimit;

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public Integer getResultLimit() {
        return resultLimit;
    }
}
