package app.model;

/**
 * A notification of the price-agent session.
 */
public interface SessionEvent extends ClientUpdate {
}
