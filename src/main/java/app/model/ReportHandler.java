package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Binder and sink without a trading client, plus handle and countAll.
 */
public interface ReportHandler extends ReportBinder, ReportSink {
    void handle(List<String> names, BiConsumer<Boolean, Labeled> callback);
    void countAll(BiConsumer<CountSummary, Labeled> callback);
}
