package app.model;

/**
 * Access to a service held by the client.
 */
public interface ServiceAccess extends ThunkResult {
}
