/*
 * Immutable Lombok event carrying two connection flags, buildable and copyable through its
 * builder.
 */
package app.trade;

import app.model.Event;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
public class ConnectionEvent implements Event {
    private final boolean fxServerConnected;
    private final boolean priceAgentConnected;
}
