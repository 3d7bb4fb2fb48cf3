package app.model;

import java.util.List;

/**
 * Watch-list update request.
 */
public interface NameListHolder {
    List<String> getWatchList();
}
