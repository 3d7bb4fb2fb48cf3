package app.model;

/**
 * Progress of an order request, delivered to the request's update consumer.
 */
public interface StatusEvent {
    String getDescription();
    int getStatus();
}
