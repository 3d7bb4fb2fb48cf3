package app.trade;

import app.stream.event.MarketEvent;

import java.util.function.BinaryOperator;

public final class SessionMerger implements BinaryOperator<MarketEvent> {

  /**
   * Stateless, so one shared instance serves every merge.
   */
  public static final SessionMerger INSTANCE = new SessionMerger();

  private SessionMerger() {}

  /**
   * The result is always the second argument, after PriceService.merge has run on both.
   */
  @Override
  public final MarketEvent apply(MarketEvent a, MarketEvent b) {
    PriceService.merge(a, b);

    return b;
  }
}
