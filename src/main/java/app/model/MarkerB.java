package app.model;

/**
 * Declares no members; the reply of a price-agent session's getAccountInfo.
 */
public interface MarkerB extends SessionInfo { }
