package app.trade;

import app.model.CountSummary;
import app.model.LegListHolder;
import app.model.Labeled;
import app.model.MarkerA;
import app.model.MarkerB;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.trade.ip.MarketEvent;

import p.d.b_2;
import p.e.c_2;
import p.e.d_2;

import r.c.e1.c0.e2;

/**
 * Presents one ServiceContract over three paths: most calls go straight to the wrapped
 * TradeSession, contract search and price snapshots use the primary HTTPS client, platform info
 * and chart codes use the secondary one, and checkContracts goes over the message stream.
 */
public final class TradingClient3 implements ServiceContract {

    final private e2 primaryClient;
    final private e2 secondaryClient;
    final private TradeSession delegate;
    final private Supplier<b_2<MarketEvent, MarketEvent>> messageStreamSupplier;

    /**
     * Passed as a 30-second Duration to both client builders, so both hosts get the same value.
     */
    private static final long TIMEOUT_SECONDS = 30;
    private static final c_2 LOG = d_2.a(TradingClient3.class);

    TradingClient3(TradeSession delegate, PriceClientConfig config, SslContext sslContext, Supplier<b_2<MarketEvent, MarketEvent>> messageStreamSupplier) {
        this.delegate = delegate;
        this.messageStreamSupplier = messageStreamSupplier;

        final String primaryConnectorUrl = String.format("https://%s:%d", config.getPrimaryHost(), config.getPrimaryPort());

        // Both clients get the same resolver, timeout and SslContext. Only the base URL differs
        // between them.
        this.primaryClient = e2.w()
                .a(DefaultAddressResolverGroup.INSTANCE)
                .b(Duration.ofSeconds(TIMEOUT_SECONDS))
                .e(primaryConnectorUrl)
                .i(sslContextBuilder -> sslContextBuilder.a(sslContext))
                .c(true);

        final String secondaryConnectorUrl = String.format("https://%s:%d", config.getSecondaryHost(), config.getSecondaryPort());

        this.secondaryClient = e2.w()
                .a(DefaultAddressResolverGroup.INSTANCE)
                .b(Duration.ofSeconds(TIMEOUT_SECONDS))
                .e(secondaryConnectorUrl)
                .i(sslContextBuilder -> sslContextBuilder.a(sslContext))
                .c(true);

    }

    @Override
    public void subscribeOrders(p.d.d_2<MarkerA> consumer) {
        delegate.subscribeOrders(consumer);
    }

    @Override
    public String addListener(Consumer<MarkerA> consumer) {
        return delegate.addListener(consumer);
    }

    @Override
    public TagRecord findOrder(String reference) {
        return delegate.findOrder(reference);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public void requestPlatformInfo(BiConsumer<CountSummary, Labeled> observer) {
        MarketInfoClient.getInstance().requestPlatformInfo(this.secondaryClient, observer);
    }

    @Override
    public void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }

    @Override
    public SingleSource<MarkerB> getAccountInfo() {
        return this.delegate.getAccountInfo();
    }

    @Override
    public List<ProductInfo> getProducts() {
        return this.delegate.getProducts();
    }

    @Override
    public String addStateListener(Consumer<TagListHolder> consumer) {
        return this.delegate.addStateListener(consumer);
    }

    @Override
    public void subscribeState(p.d.d_2<TagListHolder> consumer) {
        this.delegate.subscribeState(consumer);
    }

    @Override
    public void requestChartCodes(BiConsumer<LegListHolder, Labeled> observer) {
        MarketInfoClient.getInstance().requestChartCodeMapping(this.secondaryClient, observer);
    }

    @Override
    public int findTradeById(String product, AtomicReference<TagRecord> tag) {
        return this.delegate.findTradeById(product, tag);
    }

    @Override
    public SingleSource<String> requestQuote(List<String> assets) {
        return this.delegate.requestQuote(assets);
    }

    @Override
    public void subscribeSession(BiConsumer<MarkerB, Labeled> observer) {
        this.delegate.subscribeSession(observer);
    }

    @Override
    public void subscribeQuotes(List<String> assets, BiConsumer<String, Labeled> observer) {
        this.delegate.subscribeQuotes(assets, observer);
    }

    @Override
    public void subscribeToUpdates(String subscription, Consumer<Boolean> observer) {
        this.delegate.subscribeToUpdates(subscription, observer);
    }

    @Override
    public void unsubscribeUpdates(String subscription, Consumer<Boolean> observer) {
        this.delegate.unsubscribeUpdates(subscription, observer);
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
        // A fresh random id per call. It is the only thing that ties a reply on the shared stream
        // to this request.
        final String pid = UUID.randomUUID().toString();

        // The request goes out as (1, 8). Its reply is recognised below by type 1, command 3 and
        // the same pid.
        final MarketEvent evt = new MarketEvent(1, 8);
        // Contracts are sent as one "|"-joined string. For example, ["A", "B"] becomes "A|B".
        evt.put("contracts", contracts.stream().collect(Collectors.joining("|")));
        evt.put("pid", pid);

        final b_2<MarketEvent, MarketEvent> stream = this.messageStreamSupplier.get();
        // If the supplier gives no stream, nothing is sent and the observer is never called.
        if (stream != null) {
            stream.onNext(evt);

            final Flowable<MarketEvent> flowable = Flowable.fromPublisher(stream);

            // only the reply matching this request's pid is handled
            flowable.filter(m -> m.getType() == 1)
                    .filter(m -> m.getCommand() == 3)
                    .filter(m -> Objects.equals(m.get("pid"), pid))
                    .subscribe(m -> {
                        // A reply with no state counts as a failure, just like any value other
                        // than "success".
                        final String state = m.get("state");

                        if (!"success".equals(state)) {
                            final String comment = m.get("comment");
                            // The failure carries the reply's own comment, which may be null if
                            // the reply had none.
                            final Error error = new Error(ErrorCode.INVALID_PRICE_AGENT_SUBSCRIPTION.toString(), comment);

                            observer.accept(false, error);
                        } else {
                            // On success the error argument is always null.
                            observer.accept(true, null);
                        }
                    });
        }
    }

}
