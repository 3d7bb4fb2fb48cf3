package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * A TradingClient that also updates the watch list and reaches the platform's HTTPS services.
 */
public interface TradingSession extends TradingClient, ReportSource, HeaderSource, ReportBinder, ReportSink {
    void login(RequestHeader header, BiConsumer<AccountState, Labeled> callback);
    List<PositionBase> getPositionProviders();
}
