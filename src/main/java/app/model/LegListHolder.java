package app.model;

import java.util.List;

/**
 * Passed to ReportSink.collect callbacks.
 */
public interface LegListHolder {
    List<NameValue> getLegs();
}
