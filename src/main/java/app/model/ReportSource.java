package app.model;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * The user's watch list: update it, and read it (the recommended list when the user has none).
 */
public interface ReportSource {
    void request(NameListHolder request, BiConsumer<OperationResult, Labeled> callback);
    List<String> getPrimaryList();
}
