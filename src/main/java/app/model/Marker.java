package app.model;

/**
 * A placeholder value.
 */
public interface Marker extends SessionEvent {
}
