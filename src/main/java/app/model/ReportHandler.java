package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Contract search, price snapshots and chart codes, plus the price agent's contract check and the
 * platform information.
 */
public interface ReportHandler extends ReportBinder, ReportSink {
    void checkContracts(List<String> contracts, BiConsumer<Boolean, Labeled> callback);
    void requestPlatformInfo(BiConsumer<CountSummary, Labeled> callback);
}
