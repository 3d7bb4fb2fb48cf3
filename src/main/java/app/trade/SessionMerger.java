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
   * The result is always the second argument, with the fields it lacks copied from the first.
   */
  @Override
  public final MarketEvent apply(MarketEvent a, MarketEvent b) {
    a.getBody().forEach(b.getBody()::putIfAbsent);

    return b;
  }
}
