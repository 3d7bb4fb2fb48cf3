/*
 * Fronts a trading service: most calls pass unchanged to the TradingClient given at construction,
 * while the rest are served here. Position views are built by joining the cached account state's
 * positions with its working orders through two decorated caches, and watch lists are read from
 * the same account state. Contract search, price snapshots and chart-code mapping go over HTTPS
 * clients built here for a main host and a backup host. Results that arrive as a SingleSource are
 * turned into callback form by deliver, which passes either a value or an error descriptor.
 */
package app.trade;

import app.account.OrderRecord;
import app.account.PortfolioSnapshot;
import app.account.Position;
import app.account.TradeRepository;
import app.account.WatchListRepository;
import app.model.AccountState;
import app.model.ClientUpdate;
import app.model.CommentedItem;
import app.model.ExecutionRecord;
import app.model.ItemListHolder;
import app.model.ItemResult;
import app.model.Labeled;
import app.model.LegListHolder;
import app.model.LineItem;
import app.model.LogoutReply;
import app.model.MarkerC;
import app.model.NameListHolder;
import app.model.NamedPair;
import app.model.OperationResult;
import app.model.OrderListHolder;
import app.model.OrderRef;
import app.model.OrderSettings;
import app.model.OrderSummary;
import app.model.PositionBase;
import app.model.PositionRecord;
import app.model.PriceSnapshot;
import app.model.ProductInfo;
import app.model.ReportGroup;
import app.model.RequestHeader;
import app.model.ScheduledEvent;
import app.model.StringListHolder;
import app.model.TagDetailListHolder;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.model.ThunkResult;
import app.model.TradeDetail;
import app.model.TradeItem;
import app.model.TradeOrder;
import app.model.TradeRecord;
import app.model.TradeRequest;
import app.model.TradeSummary;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.protocol.IntPair;

import org.reactivestreams.Subscriber;

import reactor.netty.http.client.HttpClient;

public final class ExchangeClient implements RequestService {

    /**
     * Holds the same object as delegate; only the login path uses it, through loginWithDetails.
     */
    private TradingClient gateway;
    /**
     * Target of every pass-through method, typed as the service API, while gateway keeps the
     * TradingClient type.
     */
    private TradingServiceApi delegate;
    /**
     * Client for the main host, used by contract search and price snapshots.
     */
    private HttpClient httpClient;
    /**
     * Client for the backup host; only requestChartCodeMapping uses it.
     */
    private HttpClient backupClient;
    /**
     * Seconds used both as each HTTP response timeout and as the time after writing at which
     * cached position views expire.
     */
    private final static long TIMEOUT_SECONDS = 30;
    /**
     * Turns a request payload into a pending result; request adapts that result to a callback
     * through deliver.
     */
    private final Function<NameListHolder, SingleSource<OperationResult>> sourceFactory;
    /**
     * Maps a pair of a working-order map, keyed by integer, and one position to a position view,
     * wrapped by the configured cache provider.
     */
    private final Function<IntPair<SortedMap<Integer, OrderRecord>, Position>, PositionBase> positionProviderFactory;
    /**
     * Maps a trade repository to the list of position views for its positions.
     */
    private final Function<TradeRepository, List<PositionBase>> positionStateMapper;
    /**
     * Source of the account state read by getPositionProviders and by both watch-list methods.
     */
    private final StoreSubscriber<PortfolioSnapshot> accountCache;
    /**
     * Throws when the SSL context cannot be built. Assigns the subscriber to both gateway and
     * delegate, so the two fields always refer to one object.
     */
    ExchangeClient(ClientConfig configuration, TradingClient subscriber, Function<NameListHolder, SingleSource<OperationResult>> sourceFactory, StoreSubscriber<PortfolioSnapshot> accountCache) throws Exception {
        this.gateway = subscriber;
        this.delegate = subscriber;
        this.sourceFactory = sourceFactory;
        this.accountCache = accountCache;
        // Built views are held by the configured cache provider's decorator, with at most 10,000
        // entries, each expiring TIMEOUT_SECONDS (30) after it is written.
        this.positionProviderFactory = configuration.getCacheProvider().decorate(pair -> {
            // Take profit is the first working order that is a limit or stop order and has a
            // liquidation link to this position's id; stop loss is the first linked order that is
            // neither. SortedMap values iterate by ascending key, so orders 3 (limit, linked to 7)
            // and 5 (not limit or stop, linked to 7) give position 7 a take profit of 3 and a stop
            // loss of 5. With no match a supplier yields an empty Optional. The suppliers scan
            // pair.first when they are called, not when the view is built.
            return OpenPositionImpl
                    .builder()
                    .delegate(pair.second)
                    .takeProfitOrderSupplier(()->pair.first.values().stream().filter(order -> order.isLimitOrStop() && order.getLiquidation().stream().anyMatch(link -> link.getRef() == pair.second.getPositionId())).findFirst().flatMap(Optional::of))
                    .stopLossOrderSupplier(()->pair.first.values().stream().filter(order -> !order.isLimitOrStop() && order.getLiquidation().stream().anyMatch(link -> link.getRef() == pair.second.getPositionId())).findFirst().flatMap(Optional::of))
                    .build();
        }, CacheConfig.builder().setMaximumSize(10_000).setExpireAfterWrite(Duration.ofSeconds(TIMEOUT_SECONDS)).build());
        // Size 1 keeps only the latest repository's list, so repeated calls with the same
        // repository reuse it. Each position is mapped through the provider cache above, and the
        // list order follows getPositions() iteration.
        this.positionStateMapper = configuration.getCacheProvider().decorate((repository) -> {
            // Reads positionProviderFactory by simple name, which compiles only because that final
            // field is assigned earlier in the constructor; swapping the two assignments would
            // break the build.
            return repository.getPositions().values().stream()
                    .map(position -> positionProviderFactory.apply(IntPair.of(repository.getWorkingOrders(), position)))
                    .collect(Collectors.toList());
        }, CacheConfig.builder().setMaximumSize(1).build());
        // Without a configured trust manager factory the builder keeps its default trust, which
        // comes from the platform.
        SslContextBuilder sslContextBuilder = SslContextBuilder.forClient();
        if (configuration.getTrustManagerFactory() != null) sslContextBuilder.trustManager(configuration.getTrustManagerFactory());
        // One context is shared by both HTTP clients.
        final SslContext sslContext = sslContextBuilder.build();
        final String mainUrl = String.format("https://%s:%d", configuration.getHost(), configuration.getHostPort());
        // Uses the JDK's blocking resolver rather than Netty's asynchronous DNS resolver, fails a
        // response after 30 seconds and follows redirects.
        this.httpClient = HttpClient
                .create()
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .responseTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .baseUrl(mainUrl)
                .secure((op) -> op.sslContext(sslContext))
                .followRedirect(true);
        // The backup client differs from the main client only in host and port.
        final String backupUrl = String.format("https://%s:%d", configuration.getBackupHost(), configuration.getBackupPort());
        this.backupClient = HttpClient
                .create()
                .resolver(DefaultAddressResolverGroup.INSTANCE)
                .responseTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .baseUrl(backupUrl)
                .secure(op -> op.sslContext(sslContext))
                .followRedirect(true);
    }

    /**
     * This method and each one below it, through unsubscribeUpdates, only forward their arguments
     * to delegate and return its result, adding no checks, caching or error handling.
     */
    @Override
    public ReportGroup summary() {
        return delegate.summary();
    }

    @Override
    public List<ScheduledEvent> activeOrders() {
        return delegate.activeOrders();
    }

    @Override
    public OrderSettings account() {
        return delegate.account();
    }

    @Override
    public List<ExecutionRecord> positionRows() {
        return delegate.positionRows();
    }

    @Override
    public List<String> positionIds() {
        return delegate.positionIds();
    }

    @Override
    public Map<Integer, Collection<Integer>> accountLimits() {
        return delegate.accountLimits();
    }

    @Override
    public List<String> orderIds() {
        return delegate.orderIds();
    }

    @Override
    public Map<Integer, Collection<Integer>> marginLimits() {
        return delegate.marginLimits();
    }

    @Override
    public List<ProductInfo> quotes() {
        return delegate.quotes();
    }

    @Override
    public SingleSource<PriceSnapshot> addDeal(TradeRecord orderListId) {
        return delegate.addDeal(orderListId);
    }

    @Override
    public String subscribeUpdates(Consumer<ClientUpdate> listener) {
        return delegate.subscribeUpdates(listener);
    }

    @Override
    public void getExecutedOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback) {
        delegate.getExecutedOrdersAsync(from, to, callback);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public ExecutionRecord findPosition(String orderId) {
        return delegate.findPosition(orderId);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public SingleSource<TradeRequest> init() {
        return delegate.init();
    }

    @Override
    public SingleSource<LogoutReply> clear() {
        return delegate.clear();
    }

    @Override
    public void addDealAsync(TradeRecord orderListId, BiConsumer<PriceSnapshot, Labeled> callback) {
        delegate.addDealAsync(orderListId, callback);
    }

    @Override
    public void subscribePriceUpdatesTo(Subscriber<TagListHolder> updaterContext) {
        delegate.subscribePriceUpdatesTo(updaterContext);
    }

    @Override
    public SingleSource<List<ScheduledEvent>> getClosePositions(LocalDate from, LocalDate to) {
        return delegate.getClosePositions(from, to);
    }

    @Override
    public void subscribeUpdatesTo(Subscriber<ClientUpdate> updaterContext) {
        delegate.subscribeUpdatesTo(updaterContext);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> getCancelledOrders(LocalDate from, LocalDate to) {
        return delegate.getCancelledOrders(from, to);
    }

    @Override
    public TagRecord findContract(String symbol) {
        return delegate.findContract(symbol);
    }

    @Override
    public SingleSource<PositionRecord> addOrder(TradeDetail tpOcoId) {
        return delegate.addOrder(tpOcoId);
    }

    @Override
    public void getCancelledOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback) {
        delegate.getCancelledOrdersAsync(from, to, callback);
    }

    @Override
    public void addOrderAsync(TradeDetail tpOcoId, BiConsumer<PositionRecord, Labeled> callback) {
        delegate.addOrderAsync(tpOcoId, callback);
    }

    @Override
    public void initAsync(BiConsumer<TradeRequest, Labeled> callback) {
        delegate.initAsync(callback);
    }

    @Override
    public void clearAsync(BiConsumer<LogoutReply, Labeled> callback) {
        delegate.clearAsync(callback);
    }

    @Override
    public String subscribePriceUpdates(Consumer<TagListHolder> listener) {
        return delegate.subscribePriceUpdates(listener);
    }

    @Override
    public void subscribeToUpdates(String listenKey, Consumer<Boolean> callback) {
        delegate.subscribeToUpdates(listenKey, callback);
    }

    @Override
    public void fillAccountSummary(OrderSettings liquidateOrder) {
        delegate.fillAccountSummary(liquidateOrder);
    }

    @Override
    public void enrichOrder(PositionBase ocoOrder) {
        delegate.enrichOrder(ocoOrder);
    }

    @Override
    public SingleSource<ItemListHolder> liquidateMultiple(TradeOrder cancelOrder) {
        return delegate.liquidateMultiple(cancelOrder);
    }

    @Override
    public void liquidateMultipleAsync(TradeOrder cancelOrder, BiConsumer<ItemListHolder, Labeled> callback) {
        delegate.liquidateMultipleAsync(cancelOrder, callback);
    }

    @Override
    public SingleSource<ItemResult> cancelOrder(CommentedItem cancelOrdersClose) {
        return delegate.cancelOrder(cancelOrdersClose);
    }

    @Override
    public void cancelOrderAsync(CommentedItem cancelOrdersClose, BiConsumer<ItemResult, Labeled> callback) {
        delegate.cancelOrderAsync(cancelOrdersClose, callback);
    }

    @Override
    public SingleSource<LineItem> liquidate(OrderSummary cancelOrdersReply) {
        return delegate.liquidate(cancelOrdersReply);
    }

    @Override
    public void liquidateAsync(OrderSummary cancelOrdersReply, BiConsumer<LineItem, Labeled> callback) {
        delegate.liquidateAsync(cancelOrdersReply, callback);
    }

    @Override
    public SingleSource<PositionRecord> editOrder(TradeItem orderItem) {
        return delegate.editOrder(orderItem);
    }

    @Override
    public void editOrderAsync(TradeItem orderItem, BiConsumer<PositionRecord, Labeled> callback) {
        delegate.editOrderAsync(orderItem, callback);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> getExecutedOrders(LocalDate from, LocalDate to) {
        return delegate.getExecutedOrders(from, to);
    }

    @Override
    public void getClosePositionsAsync(LocalDate from, LocalDate to, BiConsumer<List<ScheduledEvent>, Labeled> callback) {
        delegate.getClosePositionsAsync(from, to, callback);
    }

    @Override
    public int findTradeById(String symbol, AtomicReference<TagRecord> prices) {
        return delegate.findTradeById(symbol, prices);
    }

    @Override
    public SingleSource<MarkerC> editDealOCOPair(TradeSummary tradeOrder) {
        return delegate.editDealOCOPair(tradeOrder);
    }

    @Override
    public void editDealOCOPairAsync(TradeSummary tradeOrder, BiConsumer<MarkerC, Labeled> callback) {
        delegate.editDealOCOPairAsync(tradeOrder, callback);
    }

    @Override
    public SingleSource<ThunkResult> changePassword(NamedPair orderId) {
        return delegate.changePassword(orderId);
    }

    @Override
    public void changePasswordAsync(NamedPair orderId, BiConsumer<ThunkResult, Labeled> callback) {
        delegate.changePasswordAsync(orderId, callback);
    }

    @Override
    public void unsubscribeUpdates(String listenKey, Consumer<Boolean> callback) {
        delegate.unsubscribeUpdates(listenKey, callback);
    }

    @Override
    public List<PositionBase> getPositionProviders() {
        // Reads the current account snapshot from the cache's processor, takes its trade
        // repository and maps that repository through positionStateMapper.
        return positionStateMapper.apply(accountCache.getProcessor().getValue().getState().getTrades());
    }

    @Override
    public List<String> getPrimaryList() {
        // Callers never receive null here: a missing watch-list repository gives an empty list,
        // and so does a repository with neither a watch list nor recommended contracts.
        WatchListRepository lists = accountCache.getState().getWatchList();
        List<String> list = lists == null ? null : lists.getWatchList();
        // Falls back to the recommended list when none is set
        if (list == null && lists != null) list = lists.getMarketRecommendContracts();
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public List<String> getSecondaryList() {
        // Unlike getPrimaryList there is no fallback: a missing repository or a missing
        // subscription list yields an empty list.
        WatchListRepository lists = accountCache.getState().getWatchList();
        List<String> list = lists == null ? null : lists.getContractSubscription();
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public void requestChartCodeMapping(BiConsumer<LegListHolder, Labeled> callback) {
        // Chart-code mapping is the only call routed to the backup host.
        MarketInfoClient.getInstance().requestChartCodeMapping(backupClient, callback);
    }

    @Override
    public void request(NameListHolder orders, BiConsumer<OperationResult, Labeled> callback) {
        // The factory's result goes through deliver, so the callback receives either the operation
        // result or an error descriptor, never both.
        deliver(sourceFactory.apply(orders), callback);
    }

    @Override
    public void searchContracts(OrderRef orderId, BiConsumer<OrderListHolder, Labeled> callback) {
        // Contract search and price snapshots both go to the main host through PriceService.
        PriceService.searchContracts(httpClient, orderId, callback);
    }

    @Override
    public void fetchPriceSnapshot(StringListHolder target, BiConsumer<TagDetailListHolder, Labeled> callback) {
        PriceService.fetchPriceSnapshot(httpClient, target, callback);
    }

    /**
     * Adapts a SingleSource to the two-argument callback style. On success the callback gets the
     * value with a null error; on failure it gets a null value with an ErrorImpl.
     */
    private <T> void deliver(SingleSource<T> source, BiConsumer<T, Labeled> callback) {
        source.subscribe(new DisposableSingleObserver<T>() {
            @Override
            public void onError(@NonNull Throwable e) {
                // API errors keep their status code, while any other throwable is described by its
                // class name in place of a code; both cases carry the exception's message.
                if (e instanceof ApiException) {
                    ApiException exception = (ApiException)e;
                    callback.accept(null, new ErrorImpl(exception.getStatusCode(), exception.getMessage()));
                } else {
                    callback.accept(null, new ErrorImpl(e.getClass().getName(), e.getMessage()));
                }
            }

            @Override
            public void onSuccess(@NonNull T value) {
                callback.accept(value, null);
            }
        });
    }

    @Override
    public void login(RequestHeader orders, BiConsumer<AccountState, Labeled> callback) {
        // The callback form reuses the SingleSource overload below, so both login paths go through
        // gateway.
        deliver(login(orders), callback);
    }

    @Override
    public SingleSource<AccountState> login(RequestHeader orders) {
        // Uses gateway rather than delegate, though both fields hold the same object.
        return gateway.loginWithDetails(orders);
    }
}
