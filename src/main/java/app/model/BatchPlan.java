package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * A TradingClient that logs in by itself and offers its open positions.
 */
public interface BatchPlan extends TradingClient {
    void login(RequestHeader header, BiConsumer<AccountState, Labeled> callback);
    List<PositionBase> positions();
}
