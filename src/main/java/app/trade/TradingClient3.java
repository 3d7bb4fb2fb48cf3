/*
 * Client facade that passes most session calls straight to a TradeSession. It sends platform info
 * and chart code requests through MarketInfoClient on the secondary HTTP client, and contract
 * searches and price snapshots through PriceService on the primary one. Event and price
 * subscriptions made here are also recorded as unsubscribe actions, which stop runs together
 * before clearing the list. checkContracts instead uses a message stream: it sends a request
 * carrying a random pid and waits for the one reply with that pid.
 */
package app.trade;

import app.model.CountSummary;
import app.model.LegListHolder;
import app.model.Labeled;
import app.model.SessionEvent;
import app.model.SessionInfo;
import app.model.OrderListHolder;
import app.model.OrderRef;
import app.model.ProductInfo;
import app.model.StringListHolder;
import app.model.TagDetailListHolder;
import app.model.TagListHolder;
import app.model.TagRecord;

import io.netty.handler.ssl.SslContext;
import io.netty.resolver.DefaultAddressResolverGroup;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleSource;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.stream.event.MarketEvent;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.netty.http.client.HttpClient;

public final class TradingClient3 implements ServiceContract {

    final private HttpClient primaryClient;
    final private HttpClient secondaryClient;
    /**
     * Receives every call not handled by the HTTP clients or the message stream; close is passed
     * to it as well.
     */
    final private TradeSession delegate;
    /**
     * Called once per checkContracts; a null result makes that call a no-op.
     */
    final private Supplier<Processor<MarketEvent, MarketEvent>> messageStreamSupplier;
    /** Ends one price or event subscription handed out here, then reports to its argument. */
    final private List<Consumer<Consumer<Boolean>>> unsubscribers = new CopyOnWriteArrayList<>();

    private static final long TIMEOUT_SECONDS = 30;
    private static final Logger LOG = LoggerFactory.getLogger(TradingClient3.class);

    TradingClient3(TradeSession delegate, PriceClientConfig config, SslContext sslContext, Supplier<Processor<MarketEvent, MarketEvent>> messageStreamSupplier) {
        this.delegate = delegate;
        this.messageStreamSupplier = messageStreamSupplier;

        // Both HTTPS base URLs below come from the same config host and port, so the two clients
        // point at the same address but are separate instances.
        final String primaryConnectorUrl = String.format("https://%s:%d", config.getPlatformSettingHost(), config.getPlatformSettingPort());

        // Uses the JDK resolver, a 30-second response timeout, the given SSL context and redirect
        // following.
        this.primaryClient = HttpClient.create()
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .responseTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .baseUrl(primaryConnectorUrl)
                .secure(sslContextBuilder -> sslContextBuilder.sslContext(sslContext))
                .followRedirect(true);

        final String secondaryConnectorUrl = String.format("https://%s:%d", config.getPlatformSettingHost(), config.getPlatformSettingPort());

        this.secondaryClient = HttpClient.create()
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .responseTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .baseUrl(secondaryConnectorUrl)
                .secure(sslContextBuilder -> sslContextBuilder.sslContext(sslContext))
                .followRedirect(true);

    }

    @Override
    public void subscribeOrders(org.reactivestreams.Subscriber<SessionEvent> consumer) {
        // Not recorded in unsubscribers, so stop does not end this subscription.
        delegate.subscribeOrders(consumer);
    }

    @Override
    public String subscribeEvents(Consumer<SessionEvent> consumer) {
        String id = delegate.subscribeEvents(consumer);
        // Records how to drop this subscription, using the id the delegate returned, so stop can
        // end it later.
        unsubscribers.add(done -> delegate.unsubscribeEvents(id, done));
        return id;
    }

    /**
     * Waits (at most 5 seconds) until the delegate has dropped the subscriptions: it delivers
     * their events on the same loop, so none is still on its way when stop returns.
     */
    @Override
    public void stop() {
        // The latch counts one per recorded subscription; with none recorded it starts at zero and
        // await returns at once.
        CountDownLatch dropped = new CountDownLatch(unsubscribers.size());
        unsubscribers.forEach(unsubscribe -> unsubscribe.accept(ok -> dropped.countDown()));
        // Cleared after the actions have run, so a second stop finds nothing left to drop.
        unsubscribers.clear();
        try {
            // If some unsubscribe never reports back, this returns after the five seconds anyway,
            // and stop finishes without an error.
            dropped.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public TagRecord getPriceInfo(String contractCode) {
        return delegate.getPriceInfo(contractCode);
    }

    @Override
    public void close() throws Exception {
        // Only the delegate is closed; recorded subscriptions are ended by stop, not here.
        delegate.close();
    }

    @Override
    public void requestPlatformInfo(BiConsumer<CountSummary, Labeled> observer) {
        // Runs on the secondary client; the result reaches observer through MarketInfoClient.
        MarketInfoClient.getInstance().requestPlatformInfo(this.secondaryClient, observer);
    }

    @Override
    public void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }

    @Override
    public SingleSource<SessionInfo> getAccountInfo() {
        return this.delegate.getAccountInfo();
    }

    @Override
    public List<ProductInfo> getContractList() {
        return this.delegate.getContractList();
    }

    @Override
    public String subscribePriceUpdates(Consumer<TagListHolder> consumer) {
        String id = this.delegate.subscribePriceUpdates(consumer);
        unsubscribers.add(done -> delegate.unsubscribePriceUpdates(id, done));
        return id;
    }

    @Override
    public void subscribePositions(org.reactivestreams.Subscriber<TagListHolder> consumer) {
        // Like subscribeOrders, this subscription is not recorded for stop.
        this.delegate.subscribePositions(consumer);
    }

    @Override
    public void requestChartCodeMapping(BiConsumer<LegListHolder, Labeled> observer) {
        MarketInfoClient.getInstance().requestChartCodeMapping(this.secondaryClient, observer);
    }

    @Override
    public int getPriceInfoInto(String product, AtomicReference<TagRecord> tag) {
        return this.delegate.getPriceInfoInto(product, tag);
    }

    @Override
    public SingleSource<String> requestQuote(List<String> assets) {
        return this.delegate.requestQuote(assets);
    }

    @Override
    public void getAccountInfo(BiConsumer<SessionInfo, Labeled> observer) {
        this.delegate.getAccountInfo(observer);
    }

    @Override
    public void requestQuote(List<String> assets, BiConsumer<String, Labeled> observer) {
        this.delegate.requestQuote(assets, observer);
    }

    @Override
    public void unsubscribePriceUpdates(String subscription, Consumer<Boolean> observer) {
        this.delegate.unsubscribePriceUpdates(subscription, observer);
    }

    @Override
    public void unsubscribeEvents(String subscription, Consumer<Boolean> observer) {
        this.delegate.unsubscribeEvents(subscription, observer);
    }

    @Override
    public void searchContracts(OrderRef orderRef, BiConsumer<OrderListHolder, Labeled> observer) {
        PriceService.searchContracts(this.primaryClient, orderRef, observer);
    }

    @Override
    public void fetchPriceSnapshot(StringListHolder contextMap, BiConsumer<TagDetailListHolder, Labeled> observer) {
        PriceService.fetchPriceSnapshot(this.primaryClient, contextMap, observer);
    }

    @Override
    public void checkContracts(List<String> contracts, BiConsumer<Boolean, Labeled> observer) {
        // A fresh random pid per call lets the reply filter tell this request's answer from others
        // on the shared stream.
        final String pid = UUID.randomUUID().toString();

        final MarketEvent evt = new MarketEvent(1, 8);
        // Contract codes are joined with '|', so ["A", "B"] is sent as "A|B".
        evt.put("contracts", contracts.stream().collect(Collectors.joining("|")));
        evt.put("pid", pid);

        final Processor<MarketEvent, MarketEvent> stream = this.messageStreamSupplier.get();
        if (stream != null) {
            // The filter chain is subscribed before onNext sends the request, so a reply published
            // right away already has a listener. take(1) ends that subscription after the first
            // matching reply.
            final Flowable<MarketEvent> flowable = Flowable.fromPublisher(stream);

            // only the reply matching this request's pid is handled
            flowable.filter(m -> m.getMessageGroup() == 1)
                    .filter(m -> m.getMessageType() == 3)
                    .filter(m -> Objects.equals(m.get("pid"), pid))
                    .take(1)
                    .subscribe(m -> {
                        // Any state other than "success", null included, reports false with an
                        // error holding the reply's comment.
                        final String state = m.get("state");

                        if (!"success".equals(state)) {
                            final String comment = m.get("comment");
                            final ErrorImpl error = new ErrorImpl(ErrorCode.INVALID_PRICE_AGENT_SUBSCRIPTION.toString(), comment);

                            observer.accept(false, error);
                        } else {
                            observer.accept(true, null);
                        }
                    });

            // Sent only when a stream was supplied; with no stream, the observer is never called.
            stream.onNext(evt);
        }
    }

}
