/*
 * Wraps a TradingClient2 as a MarkerB, exposing it through a package-visible field.
 */
package app.trade;

import app.model.MarkerB;

class  SourceHolder implements MarkerB {
    final TradingClient2 source;

    SourceHolder(TradingClient2 tradingClient2) {
        this.source = tradingClient2;
    }
}
