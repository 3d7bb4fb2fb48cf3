package app.model;

import java.util.function.BiConsumer;

/**
 * The collect callback receives legs as name and value pairs.
 */
public interface ReportSink {
    void collect(BiConsumer<LegListHolder, Labeled> callback);
}
