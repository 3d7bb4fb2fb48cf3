package app.model;

/**
 * Delivered to the status handler of a Subscribable request.
 */
public interface StatusEvent {
    String getMessage();
    int getStatus();
}
