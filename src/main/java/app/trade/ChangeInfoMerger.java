/*
 * Merges two market events by filling the second event's body with any keys it lacks from the
 * first, then returning the second.
 */
package app.trade;

import app.stream.event.MarketEvent;

import java.util.function.BinaryOperator;

public final class ChangeInfoMerger implements BinaryOperator<MarketEvent> {
  public static final ChangeInfoMerger INSTANCE = new ChangeInfoMerger();

  private ChangeInfoMerger() {}

  @Override
  public final MarketEvent apply(MarketEvent sa, MarketEvent sb) {
    // putIfAbsent lets sb's values win on shared keys; sb is changed in place, sa is not.
    sa.getBody().forEach(sb.getBody()::putIfAbsent);
    return sb;
  }
}
