package app.model;

import java.util.List;

/**
 * Reply to liquidateMultiple, one entry per liquidated position.
 */
public interface ItemListHolder {
    List<LineItem> getEntries();
}
