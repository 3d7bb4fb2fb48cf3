/*
 * Read-only summary of one item: value, min, max, average, category and label.
 */
package app.model;

public interface ItemSummary {
    String getId();
    double getValue();
    boolean isDefault();
    String getCategory();
    double getMin();
    double getMax();
    double getAverage();
    String getLabel();
}
