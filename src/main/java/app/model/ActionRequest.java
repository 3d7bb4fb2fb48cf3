package app.model;

/**
 * Request to cancel one order.
 */
public interface ActionRequest {
}
