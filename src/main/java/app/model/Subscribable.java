package app.model;

import java.util.function.Consumer;

/**
 * Base of the request types sent through TradingClient. Each request supplies its own status
 * handler.
 */
public interface Subscribable {
    boolean isActive();
    Consumer<StatusEvent> getStatusHandler();
}
