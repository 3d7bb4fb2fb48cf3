package app.model;

/**
 * Account info of a price-agent session.
 */
public interface SessionInfo {
}
