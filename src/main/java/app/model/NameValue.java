package app.model;

/**
 * One chart code mapping inside a LegListHolder.
 */
public interface NameValue {
    String getContract();
    String getChart();
}
