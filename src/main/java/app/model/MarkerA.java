package app.model;

/**
 * Declares no members; a session event.
 */
public interface MarkerA extends SessionEvent { }
