package app.model;

/**
 * Request to cancel several orders.
 */
public interface ItemRequest {
}
