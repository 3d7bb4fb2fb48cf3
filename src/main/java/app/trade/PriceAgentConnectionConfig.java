package app.trade;

import app.trade.Builder;
import lombok.Value;

/**
 * Immutable price agent endpoint; toBuilder copies it with a changed host or port.
 */
@Value
@Builder(toBuilder = true)
public class PriceAgentConnectionConfig {
  private final String host;
  private final int port;
}
