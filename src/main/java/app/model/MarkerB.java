package app.model;

/**
 * Declares no members and serves only as the payload type of onMarker callbacks.
 */
public interface MarkerB { }
