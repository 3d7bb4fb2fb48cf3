package app.model;

/**
 * Reply to an order cancellation.
 */
public interface ItemResult {
}
