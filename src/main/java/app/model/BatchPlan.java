package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Adds batch submission to a TradingClient. It replies with the base AccountState.
 */
public interface BatchPlan extends TradingClient {
    void submitBatch(RequestHeader request, BiConsumer<AccountState, Labeled> callback);
    List<PositionBase> getPositions();
}
