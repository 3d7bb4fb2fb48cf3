package app.model;

import java.util.function.BiConsumer;

/**
 * bindRef yields keyed items, and bindTags yields tag details for a string list.
 */
public interface ReportBinder {
    void bindRef(OrderRef request, BiConsumer<OrderListHolder, Labeled> callback);
    void bindTags(StringListHolder tags, BiConsumer<TagDetailListHolder, Labeled> callback);
}
