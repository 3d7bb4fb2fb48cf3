package app.model;

import java.util.List;

/**
 * Result handed to ReportBinder.bindRef callbacks, holding keyed items.
 */
public interface OrderListHolder {
    List<KeyedItem> getItems();
}
