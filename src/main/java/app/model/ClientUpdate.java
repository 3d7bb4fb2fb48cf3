package app.model;

/**
 * An update published on the client's update stream.
 */
public interface ClientUpdate {
}
