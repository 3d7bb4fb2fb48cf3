/*
 * Immutable host and port pair, built through with-prefixed Lombok builder methods.
 */
package app.trade;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true, setterPrefix = "with")
public class PriceAgentConnectionConfig {
  private final String host;
  private final int port;
}
