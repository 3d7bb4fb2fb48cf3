package app.model;

/**
 * A notification to the client's listeners (positions, orders, balance changed).
 */
public interface ClientEvent extends ClientUpdate {
}
