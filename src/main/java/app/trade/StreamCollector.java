/*
 * Collects market events from a new connection until the login batch is complete, then hands the
 * batch to the client and settles the waiting quote Single.
 */
package app.trade;

import app.stream.event.MarketEvent;
import app.stream.update.ClientEvent;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.subscribers.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class StreamCollector extends DefaultSubscriber<MarketEvent> {
    final TradingClient2 client;
    final PublishProcessor processor;
    final SingleEmitter emitter;
    /**
     * Holds every event in arrival order, including the closing one, and becomes the LoginResponse
     * payload.
     */
    final List collected = new ArrayList();

    StreamCollector(
            TradingClient2 client,
            PublishProcessor processor,
            SingleEmitter emitter) {
        this.client = client;
        this.processor = processor;
        this.emitter = emitter;
    }

    @Override
    public void onNext(MarketEvent marketEvent) {
        collected.add(marketEvent);
        // A missing full field gives an empty Optional, which counts as not full.
        Optional v = Optional.ofNullable(marketEvent.get("full"));
        // the batch ends at a type 7, subtype 1 message flagged full=1
        if (marketEvent.getMessageGroup() == 7 &&
            marketEvent.getMessageType() == 1 &&
        ((Boolean) v.map(str -> Objects.equals(str, "1")).orElse(false)).booleanValue()) {
            // A later close or a new quote request on the client then completes this processor.
            client.onCloseHook = () -> processor.onComplete();
            client.commands.onNext(ClientEvent.builder()
                    .payload(ClientEvent.LoginResponse.builder().events(collected).build())
                    .build());
            // Publishing the connection on connections starts a LoginEvent for it and feeds the
            // price service.
            client.connections.onNext(client.connection);
            emitter.onSuccess("complete");
            // Cancelling stops further events reaching this collector once the batch is delivered.
            cancel();
        }
    }

    @Override
    public void onComplete() {
        // A stream that ends before the closing message fails the Single with a plain Exception.
        emitter.onError(new Exception());
    }

    @Override
    public void onError(Throwable t) {
        // tryOnError does not route the error elsewhere when the Single is already settled.
        emitter.tryOnError(t);
    }
}
