package app.model;

import java.util.List;

/**
 * Reply of the chart-info request: chart code per contract.
 */
public interface LegListHolder {
    List<NameValue> getMapping();
}
