package app.trade;

import app.account.OpenPosition;
import app.account.OrderRecord;
import app.account.PortfolioState;
import app.account.TradeRepository;
import app.model.AccountStateExtended;
import app.model.ActionRequest;
import app.model.ActionResult;
import app.model.ClientEvent;
import app.model.CommentedItem;
import app.model.ContractSearchRequest;
import app.model.ExecutionRecord;
import app.model.InitReply;
import app.model.ItemRequest;
import app.model.ItemResult;
import app.model.ItemSummary;
import app.model.Labeled;
import app.model.LegListHolder;
import app.model.NameListHolder;
import app.model.OperationResult;
import app.model.OrderListHolder;
import app.model.OrderRef;
import app.model.PositionBase;
import app.model.PositionProvider;
import app.model.PositionRecord;
import app.model.PriceSnapshot;
import app.model.ProductInfo;
import app.model.ProductInfoResult;
import app.model.ReportGroup;
import app.model.RequestHeader;
import app.model.ScheduledEvent;
import app.model.StatusReply;
import app.model.StringListHolder;
import app.model.TagDetailListHolder;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.model.TradeDetail;
import app.model.TradeDetailResult;
import app.model.TradeItem;
import app.model.TradeRecord;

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
import r.c.e1.c0.e2;

/**
 * Implements RequestService mostly by forwarding to the TradingClient. Position providers and user
 * lists come from the cached account state, contract and price lookups go over the main HTTP
 * client, and chart code mapping goes over the backup client.
 */
public final class ExchangeClient implements RequestService {

    /**
     * Same object as delegate. Only the RequestHeader login path goes through this reference.
     */
    private TradingClient gateway;
    private TradingServiceApi delegate;
    /**
     * Main host. Used only for contract search and price snapshots.
     */
    private e2 httpClient;
    /**
     * Backup host. Used only for chart code mapping.
     */
    private e2 backupClient;
    /**
     * Thirty seconds: passed to both HTTP client builders and used as the expiry for cached
     * position providers.
     */
    private final static long TIMEOUT_SECONDS = 30;
    private final Function<NameListHolder, SingleSource<OperationResult>> sourceFactory;
    private final Function<IntPair<SortedMap<Integer, OrderRecord>, OpenPosition>, PositionProvider> positionProviderFactory;
    private final Function<TradeRepository, List<PositionProvider>> positionStateMapper;
    private final StoreSubscriber<PortfolioState> accountCache;
    ExchangeClient(ClientConfig configuration, TradingClient subscriber, Function<NameListHolder, SingleSource<OperationResult>> sourceFactory, StoreSubscriber<PortfolioState> accountCache) throws Exception {
        this.gateway = subscriber;
        this.delegate = subscriber;
        this.sourceFactory = sourceFactory;
        this.accountCache = accountCache;
        // Caches one provider per (working orders, open position) pair, up to 10,000 entries, each
        // dropped 30 s after being written. The take-profit and stop-loss suppliers are lazy and
        // scan the order map only when called. Each returns the first matching order linked to
        // this position's id, or empty if none is linked. Any linked order that is not take-profit
        // counts as the stop-loss.
        this.positionProviderFactory = configuration.getCacheProvider().cached(pair -> {
            return CreatePositionProviderService
                    .builder()
                    .setOpenPositionData(pair.second)
                    .setTakeProfitOrderSupplier(()->pair.first.values().stream().filter(order -> order.isTakeProfit() && order.getLinks().stream().anyMatch(link -> link.getPositionId() == pair.second.getId())).findFirst().flatMap(Optional::of))
                    .setStopLossOrderSupplier(()->pair.first.values().stream().filter(order -> !order.isTakeProfit() && order.getLinks().stream().anyMatch(link -> link.getPositionId() == pair.second.getId())).findFirst().flatMap(Optional::of))
                    .build();
        }, CacheConfig.builder().maximumSize(10_000).expireAfter(Duration.ofSeconds(TIMEOUT_SECONDS)).build());
        // Size 1 keeps only the latest repository's list, so repeated calls with the same
        // repository reuse it. Each position is mapped through the provider cache above, and the
        // list order follows openPositions() iteration.
        this.positionStateMapper = configuration.getCacheProvider().cached((repository) -> {
            return repository.openPositions().values().stream()
                    .map(position -> positionProviderFactory.apply(IntPair.of(repository.workingOrders(), position)))
                    .collect(Collectors.toList());
        }, CacheConfig.builder().maximumSize(1).build());
        // With no configured trust source the builder keeps the JDK default trust store. One
        // SslContext is shared by both clients.
        SslContextBuilder sslContextBuilder = SslContextBuilder.forClient();
        if (configuration.getTrustSource() != null) sslContextBuilder.trustManager(configuration.getTrustSource());
        final SslContext sslContext = sslContextBuilder.build();
        final String mainUrl = String.format("https://%s:%d", configuration.getHost(), configuration.getPort());
        this.httpClient = e2
                .w()
                .a(DefaultAddressResolverGroup.INSTANCE)
                .b(Duration.ofSeconds(TIMEOUT_SECONDS))
                .e(mainUrl)
                .i((op) -> op.a(sslContext))
                .c(true);
        // Built with the same settings as the main client; only host and port differ.
        final String backupUrl = String.format("https://%s:%d", configuration.getBackupHost(), configuration.getBackupPort());
        this.backupClient = e2
                .w()
                .a(DefaultAddressResolverGroup.INSTANCE)
                .b(Duration.ofSeconds(TIMEOUT_SECONDS))
                .e(backupUrl)
                .i(op -> op.a(sslContext))
                .c(true);
    }

    /**
     * Methods without a comment below pass the call to delegate unchanged.
     */
    @Override
    public CommentedItem getCommentedItem() {
        return delegate.getCommentedItem();
    }

    @Override
    public List<ScheduledEvent> getScheduledEvents() {
        return delegate.getScheduledEvents();
    }

    @Override
    public ReportGroup getReportGroup() {
        return delegate.getReportGroup();
    }

    @Override
    public List<ExecutionRecord> getExecutionRecords() {
        return delegate.getExecutionRecords();
    }

    @Override
    public List<String> getNames() {
        return delegate.getNames();
    }

    @Override
    public Map<Integer, Collection<Integer>> getIdGroups() {
        return delegate.getIdGroups();
    }

    @Override
    public SingleSource<PriceSnapshot> request(TradeRecord orderListId) {
        return delegate.request(orderListId);
    }

    @Override
    public String addClientEventListener(Consumer<ClientEvent> listener) {
        return delegate.addClientEventListener(listener);
    }

    @Override
    public void loadExecutions(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback) {
        delegate.loadExecutions(from, to, callback);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public ExecutionRecord findExecution(String orderId) {
        return delegate.findExecution(orderId);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public SingleSource<StatusReply> fetchStatus() {
        return delegate.fetchStatus();
    }

    @Override
    public List<PositionProvider> getPositionProviders() {
        // Reads the processor's current value on each call. A new repository evicts the previous
        // cached list.
        return positionStateMapper.apply(accountCache.getProcessor().getValue().getState().getTradeRepository());
    }

    @Override
    public List<String> getPrimaryList() {
        List<String> list = accountCache.getState().getUserLists().getPrimary();
        // Falls back to the default list when none is set
        if (list == null) list = accountCache.getState().getDefaults().getLists().getPrimary();
        // Never returns null; it is empty when neither a user nor a default list exists.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public List<PositionRecord> getPositionRecords() {
        return delegate.getPositionRecords();
    }

    @Override
    public SingleSource<InitReply> init() {
        return delegate.init();
    }

    @Override
    public List<String> getIdentifiers() {
        return delegate.getIdentifiers();
    }

    @Override
    public Map<Integer, Collection<Integer>> getLinkedIds() {
        return delegate.getLinkedIds();
    }

    @Override
    public void request(TradeRecord orderListId, BiConsumer<PriceSnapshot, Labeled> callback) {
        delegate.request(orderListId, callback);
    }

    @Override
    public void addTagListListener(org.reactivestreams.Subscriber<TagListHolder> updaterContext) {
        delegate.addTagListListener(updaterContext);
    }

    @Override
    public SingleSource<List<ScheduledEvent>> loadScheduledEvents(LocalDate from, LocalDate to) {
        return delegate.loadScheduledEvents(from, to);
    }

    @Override
    public List<String> getSecondaryList() {
        List<String> list = accountCache.getState().getUserLists().getSecondary();
        // Unlike the primary list there is no fallback to defaults; a missing list becomes empty.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public void addClientEventListener(org.reactivestreams.Subscriber<ClientEvent> updaterContext) {
        delegate.addClientEventListener(updaterContext);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> loadExecutionHistory(LocalDate from, LocalDate to) {
        return delegate.loadExecutionHistory(from, to);
    }

    @Override
    public TagRecord findTag(String symbol) {
        return delegate.findTag(symbol);
    }

    @Override
    public SingleSource<TradeDetailResult> request(TradeDetail tpOcoId) {
        return delegate.request(tpOcoId);
    }

    @Override
    public void loadExecutionHistory(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback) {
        delegate.loadExecutionHistory(from, to, callback);
    }

    @Override
    public void request(TradeDetail tpOcoId, BiConsumer<TradeDetailResult, Labeled> callback) {
        delegate.request(tpOcoId, callback);
    }

    @Override
    public void init(BiConsumer<InitReply, Labeled> callback) {
        delegate.init(callback);
    }

    @Override
    public String addTagListListener(Consumer<TagListHolder> listener) {
        return delegate.addTagListListener(listener);
    }

    @Override
    public void confirm(String listenKey, Consumer<Boolean> callback) {
        delegate.confirm(listenKey, callback);
    }

    @Override
    public void setReportGroup(ReportGroup liquidateOrder) {
        delegate.setReportGroup(liquidateOrder);
    }

    @Override
    public void update(PositionBase ocoOrder) {
        delegate.update(ocoOrder);
    }

    @Override
    public SingleSource<ActionResult> request(ActionRequest cancelOrder) {
        return delegate.request(cancelOrder);
    }

    @Override
    public void request(ActionRequest cancelOrder, BiConsumer<ActionResult, Labeled> callback) {
        delegate.request(cancelOrder, callback);
    }

    @Override
    public void requestChartCodeMapping(BiConsumer<LegListHolder, Labeled> callback) {
        // Goes through the backup client, not the delegate.
        MarketInfoClient.getInstance().requestChartCodeMapping(backupClient, callback);
    }

    @Override
    public SingleSource<ItemResult> request(ItemRequest cancelOrdersClose) {
        return delegate.request(cancelOrdersClose);
    }

    @Override
    public void request(ItemRequest cancelOrdersClose, BiConsumer<ItemResult, Labeled> callback) {
        delegate.request(cancelOrdersClose, callback);
    }

    @Override
    public SingleSource<ProductInfoResult> request(ProductInfo cancelOrdersReply) {
        return delegate.request(cancelOrdersReply);
    }

    @Override
    public void request(ProductInfo cancelOrdersReply, BiConsumer<ProductInfoResult, Labeled> callback) {
        delegate.request(cancelOrdersReply, callback);
    }

    @Override
    public SingleSource<ItemSummary> request(TradeItem orderItem) {
        return delegate.request(orderItem);
    }

    @Override
    public void request(TradeItem orderItem, BiConsumer<ItemSummary, Labeled> callback) {
        delegate.request(orderItem, callback);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> loadExecutions(LocalDate from, LocalDate to) {
        return delegate.loadExecutions(from, to);
    }

    @Override
    public void loadScheduledEvents(LocalDate from, LocalDate to, BiConsumer<List<ScheduledEvent>, Labeled> callback) {
        delegate.loadScheduledEvents(from, to, callback);
    }

    @Override
    public int lookupTag(String symbol, AtomicReference<TagRecord> prices) {
        return delegate.lookupTag(symbol, prices);
    }

    @Override
    public SingleSource<app.model.AccountState> request(app.model.TradeOrder tradeOrder) {
        return delegate.request(tradeOrder);
    }

    @Override
    public SingleSource<AccountStateExtended> request(app.model.OrderRef orderId) {
        return delegate.request(orderId);
    }

    @Override
    public void request(OrderRef orderId, BiConsumer<AccountStateExtended, Labeled> callback) {
        delegate.request(orderId, callback);
    }

    @Override
    public void request(app.model.TradeOrder tradeOrder, BiConsumer<app.model.AccountState, Labeled> callback) {
        delegate.request(tradeOrder, callback);
    }

    @Override
    public void fetchStatus(BiConsumer<StatusReply, Labeled> callback) {
        delegate.fetchStatus(callback);
    }

    @Override
    public void validate(String listenKey, Consumer<Boolean> callback) {
        delegate.validate(listenKey, callback);
    }

    @Override
    public void request(NameListHolder orders, BiConsumer<OperationResult, Labeled> callback) {
        // This request type is served by sourceFactory rather than the delegate. The Single is
        // adapted to the callback.
        deliver(sourceFactory.apply(orders), callback);
    }

    @Override
    public void request(ContractSearchRequest orderId, BiConsumer<OrderListHolder, Labeled> callback) {
        // Served over the main HTTP client, not the delegate.
        PriceService.searchContracts(httpClient, orderId, callback);
    }

    @Override
    public void request(StringListHolder target, BiConsumer<TagDetailListHolder, Labeled> callback) {
        PriceService.fetchPriceSnapshot(httpClient, target, callback);
    }

    /**
     * Subscribes at once and calls the callback exactly once: (value, null) on success or (null,
     * error) on failure. An ApiException contributes its status code; any other throwable
     * contributes its class name. Both contribute the message, which may be null.
     */
    private <T> void deliver(SingleSource<T> source, BiConsumer<T, Labeled> callback) {
        source.subscribe(new DisposableSingleObserver<T>() {
            @Override
            public void onError(@NonNull Throwable e) {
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
    public void request(RequestHeader orders, BiConsumer<app.model.OrderSummary, Labeled> callback) {
        // Reuses the Single form so both variants go through gateway.loginWithDetails.
        deliver(request(orders), callback);
    }

    @Override
    public SingleSource<app.model.OrderSummary> request(RequestHeader orders) {
        // Uses gateway instead of delegate; both were set from the same constructor argument.
        return gateway.loginWithDetails(orders);
    }
}
