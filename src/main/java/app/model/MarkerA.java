package app.model;

/**
 * Declares no members and serves only as the payload type of watchMarkers callbacks.
 */
public interface MarkerA extends ClientUpdate { }
