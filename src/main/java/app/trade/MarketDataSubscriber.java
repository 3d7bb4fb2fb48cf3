/*
 * Turns quote-list market events into sets of quote entries and keeps the latest set available to
 * subscribers and to direct reads. It requests events one at a time from its upstream, parses each
 * event's numbered entries and records their decimal places. It publishes each set through a
 * behavior processor so late subscribers get the most recent one.
 */
package app.trade;

import app.stream.event.MarketEvent;
import app.protocol.Formats;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

import java.util.HashSet;
import java.util.Set;

import lombok.val;

import org.reactivestreams.Processor;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MarketDataSubscriber implements Processor<MarketEvent, Set<MarketDataSubscriber.QuoteEntry>>,
        FlowableSubscriber<MarketEvent> {
    Subscription subscription;
    final BehaviorProcessor<Set<QuoteEntry>> quotes = BehaviorProcessor.create();

    @Override
    public void onNext(MarketEvent message) {
        val noitem = message.get("noitem");
        val count = Formats.parseIntOrDefault(noitem, 0);
        val sb = new StringBuilder();
        boolean goodCount = true;
        val result = new HashSet<QuoteEntry>();
        // Example: noitem=2 with entry 2 lacking bc stops at entry 2. Nothing is published, though
        // entry 1's decimal place has already been recorded.
        for (int i = 1; i <= count; i++) {
            QuoteEntry entry = new QuoteEntry();
            val decimalPlaces = message.get(Formats.buildKey("dp", i, sb));
            entry.marketCode = message.get(Formats.buildKey("mkt", i, sb));
            entry.decimalPlaces = Formats.parseIntOrDefault(decimalPlaces, 0);
            entry.barcode = message.get(Formats.buildKey("bc", i, sb));
            entry.currencyCode = message.get(Formats.buildKey("cc", i, sb));
            if (entry.barcode == null || entry.currencyCode == null) {
                goodCount = false;
                break;
            }
            DecimalFormatter.setDecimalPlace(entry.marketCode, entry.decimalPlaces);
            result.add(entry);
        }
        if (goodCount) {
            this.quotes.onNext(result);
        }
        // Requests the next event whether or not this one was published; onSubscribe must have run
        // first.
        this.subscription.request(1);
    }

    public Set<QuoteEntry> getQuotes() {
        Set<QuoteEntry> quotes = this.quotes.getValue();
        if (quotes == null) {
            // Before any set is published, callers get a fresh empty set.
            return new HashSet<>();
        }
        return quotes;
    }

    @Override
    public void onComplete() {
        this.quotes.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        this.quotes.onError(t);
    }

    /**
     * A new subscription cancels the previous one, so only one upstream feeds this object.
     */
    @Override
    public void onSubscribe(Subscription s) {
        val subscription2 = this.subscription;
        if (subscription2 != null) {
            subscription2.cancel();
        }
        this.subscription = s;
        this.subscription.request(1);
    }

    @Override
    public void subscribe(Subscriber<? super Set<QuoteEntry>> s) {
        quotes.subscribe(s);
    }

    public Flowable<Set<QuoteEntry>> quotesFlowable() {
        return this.quotes;
    }

    /**
     * No equals or hashCode override, so entries in a set are told apart by identity.
     */
    public static class QuoteEntry {
        public int decimalPlaces;
        public String marketCode;
        public String barcode;
        public String currencyCode;

        public QuoteEntry() {
        }
    }
}
