package app.model;

import java.util.List;

/**
 * Request type for ReportSource.fetch.
 */
public interface NameListHolder {
    List<String> getNames();
}
