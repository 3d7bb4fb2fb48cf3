/*
 * Executor that also looks up a contract's latest prices, registers consumers for price changes
 * and markers, loads names and lists product settings.
 */
package app.model;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface ExecutorBase extends Executor {
    /**
     * The TagRecord comes back through result rather than the return value, which is a separate
     * int.
     */
    int resolveTag(String tagHint, AtomicReference<TagRecord> result);

    String subscribeTags(Consumer<TagListHolder> callback);

    void setEnabled(String name, Consumer<Boolean> callback);

    void onMarker(BiConsumer<MarkerB, Labeled> callback);

    String watchMarkers(Consumer<MarkerA> callback);

    void setFlagged(String name, Consumer<Boolean> callback);

    void loadNames(List<String> names, BiConsumer<String, Labeled> callback);

    List<ProductInfo> getProducts();
}
