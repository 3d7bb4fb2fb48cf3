package app.model;

import java.util.List;

/**
 * Delivered to subscribeTags callbacks.
 */
public interface TagListHolder {
    List<String> getTags();
}
