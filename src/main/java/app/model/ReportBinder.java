package app.model;

import java.util.function.BiConsumer;

/**
 * Contract search and price snapshots over the platform's HTTPS service.
 */
public interface ReportBinder {
    void searchContracts(OrderRef request, BiConsumer<OrderListHolder, Labeled> callback);
    void fetchPriceSnapshot(StringListHolder request, BiConsumer<TagDetailListHolder, Labeled> callback);
}
