package app.model;

import java.util.function.BiConsumer;

/**
 * The chart code of each contract, from the platform's HTTPS service.
 */
public interface ReportSink {
    void requestChartCodeMapping(BiConsumer<LegListHolder, Labeled> callback);
}
