package app.model;

import java.util.List;

/**
 * Returned by TradingClient.getReportGroup. Its labels and category are plain strings.
 */
public interface ReportGroup {
    String getName();
    List<String> getLabels();
    String getCategory();
}
