package app.model;

import java.util.List;

/**
 * Reply to ReportHandler.countAll, carrying both a count and a total.
 */
public interface CountSummary {
    int getCount();
    int getTotal();
    List<String> getNames();
}
