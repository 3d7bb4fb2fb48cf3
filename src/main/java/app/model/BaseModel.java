package app.model;

/**
 * A value the trading client hands to the app.
 */
public interface BaseModel extends ClientUpdate {
}
