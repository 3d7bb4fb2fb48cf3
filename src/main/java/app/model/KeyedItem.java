package app.model;

/**
 * Entry of an OrderListHolder. Every part is a string.
 */
public interface KeyedItem {
    String getKey();
    String getValue();
    String getGroup();
    String getType();
}
