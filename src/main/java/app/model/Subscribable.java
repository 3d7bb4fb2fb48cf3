package app.model;

import java.util.function.Consumer;

/**
 * Base of the order requests: whether to receive progress updates, and their consumer.
 */
public interface Subscribable {
    boolean isReceiveUpdate();
    Consumer<StatusEvent> getReceiveUpdate();
}
