package net.lannevio.copymaster.connection.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One message for the service's handlers: its category and subcategory (the handler key
 * "cat|sub"), text fields, and items (lists, records) read once, in the order they were added.
 */
public class ServerMessage {
    private final int category;
    private final int subCategory;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<Object> items = new ArrayList<>();
    private int next;

    public ServerMessage(int category, int subCategory) {
        this.category = category;
        this.subCategory = subCategory;
    }

    public String getKey() {
        return category + "|" + subCategory;
    }

    public void add(Object item) {
        items.add(item);
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public String getString(String key) {
        return fields.get(key);
    }

    public boolean containsKey(String key) {
        return fields.containsKey(key);
    }

    public int getCount() {
        return items.size();
    }

    public boolean hasNextItem() {
        return next < items.size();
    }

    public Object nextItem() {
        return items.get(next++);
    }

    /** The key, the fields as key=value and the items, for logging. */
    public String getRawContent() {
        return getKey() + " " + fields + " " + items;
    }
}
