package app.model;

import java.util.List;

/**
 * Reply to placeOrder, holding line items.
 */
public interface ItemListHolder {
    List<LineItem> getLines();
}
