/*
 * Shared merger for market events that copies the first event's body entries into the second when
 * their keys are missing, and returns the second.
 */
package app.trade;

import app.stream.event.MarketEvent;

import java.util.function.BinaryOperator;

public final class TradeInfoMerger implements BinaryOperator<MarketEvent> {
  public static final TradeInfoMerger INSTANCE = new TradeInfoMerger();

  private TradeInfoMerger() {}

  @Override
  public final MarketEvent apply(MarketEvent sa, MarketEvent sb) {
    // Existing keys in sb's body are kept. Only sb is mutated.
    sa.getBody().forEach(sb.getBody()::putIfAbsent);
    return sb;
  }
}
