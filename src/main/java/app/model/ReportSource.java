package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * The fetch callback receives an OperationResult together with a Labeled value.
 */
public interface ReportSource {
    void fetch(NameListHolder request, BiConsumer<OperationResult, Labeled> callback);
    List<String> getNames();
}
