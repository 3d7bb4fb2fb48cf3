package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Combines client, report source, header source, binder and sink in one object.
 */
public interface TradingSession extends TradingClient, ReportSource, HeaderSource, ReportBinder, ReportSink {
    void openSession(RequestHeader request, BiConsumer<AccountStateExtended, Labeled> callback);
    List<PositionExtended> getExtendedPositions();
}
