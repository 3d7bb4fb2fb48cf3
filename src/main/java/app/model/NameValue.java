package app.model;

/**
 * Leg entry inside a LegListHolder. Both parts are strings.
 */
public interface NameValue {
    String getName();
    String getValue();
}
