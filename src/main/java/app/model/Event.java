package app.model;

/**
 * A connection state notification.
 */
public interface Event extends ClientUpdate {
}
