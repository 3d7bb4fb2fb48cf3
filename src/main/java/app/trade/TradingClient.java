/*
 * Wraps a trading session as a reactive client. The constructor builds one state store, a
 * StoreSubscriber over PortfolioSnapshot, fed by several services that each reduce one slice of
 * the snapshot. It also builds request functions that dispatch an async thunk and wait for the
 * store update that answers it. loginInternal opens the trade connection with AES or RC4 text
 * encryption, publishes the session on sessionRelay, and succeeds once the login reply reaches the
 * store. loginWithDetails then starts the price agent connection plus loops that reconnect or log
 * in again when a session ends. Read methods pass the latest snapshot through cached mapper
 * functions, and update and price listeners are merged Flowables tracked by random UUID keys.
 */
package app.trade;

import app.account.AccountLogin;
import app.account.AccountOtherInfo;
import app.account.HistoryItem;
import app.account.ItemKey;
import app.account.ContractInfo;
import app.account.Contract;
import app.account.OrderRecord;
import app.account.PortfolioSnapshot;
import app.account.Position;
import app.account.PositionCalculator;
import app.account.PositionMetricsCalculator;
import app.account.SystemMessageEntry;
import app.account.TradeRepository;
import app.account.AccountSettings;
import app.account.AccountRepository;
import app.model.AccountState;
import app.model.ClientUpdate;
import app.model.CommentedItem;
import app.model.ExecutionRecord;
import app.model.ItemResult;
import app.model.ItemListHolder;
import app.model.Labeled;
import app.model.LineItem;
import app.model.LogoutReply;
import app.model.NamedPair;
import app.model.MarkerC;
import app.model.NameListHolder;
import app.model.OperationResult;
import app.model.OrderSettings;
import app.model.OrderSummary;
import app.model.PositionBase;
import app.model.PositionRecord;
import app.model.PriceSnapshot;
import app.model.ProductInfo;
import app.model.ReportGroup;
import app.model.RequestHeader;
import app.model.ScheduledEvent;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.model.TradeDetail;
import app.model.TradeItem;
import app.model.TradeOrder;
import app.model.TradeRecord;
import app.model.TradeRequest;
import app.model.TradeSummary;
import app.model.ThunkResult;
import app.protocol.AesByteReader;
import app.protocol.AesByteWriter;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.protocol.ProtocolUtils;
import app.protocol.Rc4Codec;
import app.stream.update.Action;
import app.stream.update.AsyncThunk;
import app.stream.update.CancelledOrderUpdate;
import app.stream.update.ClientEvent;
import app.stream.update.OrderIdList;
import app.stream.update.PositionUpdate;
import app.stream.update.PriceUpdate;
import app.stream.update.StateReducer;
import app.stream.update.WatchListContractSubUpdate;
import app.stream.update.WorkingOrderUpdateAction;
import app.stream.event.MarketEvent;
import app.client.trade.AccountUpdateEvent;
import app.client.trade.LiquidationUpdateEvent;
import app.client.trade.LoginEvent;
import app.client.trade.LogoutEvent;
import app.client.trade.OrderUpdateEvent;

import io.netty.bootstrap.AbstractBootstrap;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.flowables.ConnectableFlowable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.reactivestreams.Processor;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most stream work is subscribed or observed on a Scheduler built from the Netty event loop.
 * Public callers mostly get SingleSource results, or use the Async variants that report through a
 * BiConsumer of result and error.
 */
public final class TradingClient implements TradingClient4 {

    private static final Logger log = LoggerFactory.getLogger(TradingClient.class);

    /**
     * Used with a 32-byte key slice, so the AES key is always 256 bits.
     */
    private static final String AES_ALGORITHM = "AES";
    /**
     * CBC mode needs a 16-byte IV, which loginInternal pads to that size before use.
     */
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The configuration passed to the constructor. createRequestService passes a copy whose client
     * type is 2.
     */
    final ClientConfig config;
    /**
     * Each mapper below is decorated by the configured cache provider with its own CacheConfig.
     * Mappers applied to a whole snapshot slice keep at most 1 entry. The per-position and
     * per-quote mappers keep up to 10000 and 99999 entries, which expire 30 seconds after being
     * written.
     */
    private final Function<AccountRepository, OrderSettings> accountMapper;
    private final Function<IntPair<AccountLogin, AccountOtherInfo>, ReportGroup> accountSummaryMapper;
    private final Function<SortedMap<Integer, OrderRecord>, List<ExecutionRecord>> activeOrdersMapper;
    private final Function<SortedMap<Integer, OrderRecord>, List<String>> orderIdsMapper;
    private final Function<SortedMap<Integer, OrderRecord>, List<String>> positionIdsMapper;
    private final Function<IntPair<SortedMap<Integer, OrderRecord>, Position>, PositionBase> positionMapper;
    private final Function<TradeRepository, List<PositionBase>> positionsMapper;
    private final Function<IntPair<Contract, ContractInfo>, ProductInfo> quoteMapper;
    private final Function<IntPair<SortedMap<String, Contract>, SortedMap<String, ContractInfo>>, List<ProductInfo>> quotesMapper;
    private final Function<SortedMap<ItemKey, HistoryItem>, List<ScheduledEvent>> contractsMapper;
    /**
     * A concurrent set passed to both the trade connector and the price client config. The
     * constructor seeds it with one pair.
     */
    private final Set<IntPair<Integer, Integer>> retryFlags;

    /**
     * Either the group from the config or a one-thread NioEventLoopGroup created here. close()
     * shuts it down only in the second case.
     */
    private final EventLoopGroup eventLoop;
    /**
     * Wraps eventLoop, so Rx work on this scheduler and Runnables passed to execute() run on the
     * same loop.
     */
    private final Scheduler scheduler;
    /**
     * Price-update subscriptions made by subscribePriceUpdates, keyed by the UUID string returned
     * to the caller.
     */
    private final ConcurrentHashMap<String, Disposable> subscriptionsByKey;
    /**
     * ClientUpdate subscriptions made by subscribeUpdates, keyed the same way.
     */
    private final ConcurrentHashMap<String, Disposable> watchSubscriptions;

    /**
     * Holds the current trade session processor and replays the latest one to new subscribers. The
     * services observe it on the scheduler. updates turns each new session into a LoginEvent and
     * its end into a LogoutEvent, and the re-login loop in loginWithDetails waits on it.
     */
    final BehaviorProcessor<Processor<MarketEvent, MarketEvent>> connectionState = BehaviorProcessor.create();
    /**
     * Receives a ConnectionEvent with both connection flags on each trade disconnect and each
     * price agent connect or disconnect. It is merged into updates.
     */
    final PublishProcessor<ConnectionEvent> stateEvents = PublishProcessor.create();
    /**
     * Holds the current price agent session. PriceService and WatchListService read it, and the
     * reconnect loop in loginWithDetails waits for each value to end.
     */
    private final BehaviorProcessor<Processor<MarketEvent, MarketEvent>> connectionStateRelay = BehaviorProcessor.create();
    /**
     * loginInternal pushes each new trade session here. SystemMessageHandler and WatchListService
     * read it, and clear() and close() complete its current value.
     */
    private final BehaviorProcessor<Processor<MarketEvent, MarketEvent>> sessionRelay = BehaviorProcessor.create();
    /**
     * Starts as an empty heap buffer and is replaced by the today-secret callback of each login.
     * The AES key derivation reads it, and it is also shared with TradeService.
     */
    private final AtomicReference<ByteBuf> secretBuffer = new AtomicReference<>(ByteBufAllocator.DEFAULT.heapBuffer());
    /**
     * Actions that dispatchFn pushes in. This is the first source merged into the store's input.
     */
    final PublishProcessor<Action<?>> requestEvents = PublishProcessor.create();

    /**
     * Copy-on-write, so close() can loop over the entries while a session-end callback removes its
     * own closer at the same time.
     */
    private final List<AutoCloseable> closeables = new CopyOnWriteArrayList<>();
    /**
     * Reduces the account state slice, and supplies the day-end key that loginInternal watches.
     */
    private final AccountUpdateService dispatcher;
    /**
     * The store. getProcessor() emits a StateUpdate pairing each action with the snapshot it
     * produced, and getState() returns the current snapshot.
     */
    private final StoreSubscriber<PortfolioSnapshot> serviceLoader;
    /**
     * Replaced only by init() when the echo server resolves an address. It is sent as the self IP
     * in each trade login.
     */
    private String clientAddress = "";
    /**
     * Starts disposed. loginWithDetails refuses a second login while this is not disposed, and
     * after the first login it holds the re-login loop.
     */
    Disposable loginSubscription = Disposable.disposed();
    Disposable sessionSubscription = Disposable.disposed();
    /**
     * These flags are written from connection callbacks and copied into each ConnectionEvent.
     * secondaryActive is changed only through execute(), so it changes on the event loop.
     */
    boolean primaryActive;
    boolean secondaryActive;
    /**
     * Each function below dispatches one async thunk through dispatchFn. It returns the fulfilled
     * payload, or fails with the error errorFn builds. Each is subscribed on the scheduler.
     */
    private final Function<TradeDetail, SingleSource<PositionRecord>> fetchRequest;
    private final Function<TradeItem, SingleSource<PositionRecord>> fetchOrders;
    private final Function<CommentedItem, SingleSource<ItemResult>> fetchTrades;
    private final Function<TradeRecord, SingleSource<PriceSnapshot>> fetchQuotes;
    private final Function<TradeSummary, SingleSource<MarkerC>> fetchPositions;
    private final Function<OrderSummary, SingleSource<LineItem>> fetchAccount;
    private final Function<TradeOrder, SingleSource<ItemListHolder>> fetchContracts;
    private final Function<DateRange, SingleSource<List<ScheduledEvent>>> fetchHistory;
    private final Function<DateRange3, SingleSource<List<ExecutionRecord>>> fetchBalances;
    private final Function<DateRange3, SingleSource<List<ExecutionRecord>>> fetchMarketData;
    private final Function<NamedPair, SingleSource<ThunkResult>> fetchInstruments;
    private final Function<NameListHolder, SingleSource<OperationResult>> fetchSessionData;
    /**
     * A merged stream of every ClientUpdate kind. Each subscriber gets its own subscription to all
     * the sources.
     */
    private final Flowable<ClientUpdate> updates;

    private TradingClient(ClientConfig clientConfig) {
        this.config = clientConfig;
        // Combines the balance record with the name from the other-info record into one
        // AccountBalanceImpl.
        this.accountMapper = clientConfig.getCacheProvider().decorate(state -> AccountBalanceImpl.builder()
                .delegate(state.getBalanceRecord())
                .accountName(state.getOtherInfo().getName())
                .build(), CacheConfig.builder().setMaximumSize(1).build());
        this.accountSummaryMapper = clientConfig.getCacheProvider().decorate(pair -> AccountInfoImpl.builder()
                .setAccountLogin((AccountLogin) pair.first)
                .setOtherInfo((AccountOtherInfo) pair.second)
                .build(), CacheConfig.builder().setMaximumSize(1).build());
        // Keeps every order whose status is not 3, in the key order of the sorted map.
        this.activeOrdersMapper = clientConfig.getCacheProvider().decorate(map -> map.values().stream()
                .filter(order -> order.getStatus() != 3)
                .collect(Collectors.toList()), CacheConfig.builder().setMaximumSize(1).build());
        // Same status filter, but yields order numbers as strings, so order number 1024 becomes
        // "1024".
        this.orderIdsMapper = clientConfig.getCacheProvider().decorate(map -> map.values().stream()
                .filter(order -> order.getStatus() != 3)
                .map(order -> String.valueOf(order.getOrderNo()))
                .collect(Collectors.toList()), CacheConfig.builder().setMaximumSize(1).build());
        // Same logic as orderIdsMapper, kept in its own cache. positionIds() applies it to the
        // cancelled orders, while orderIds() uses the other mapper on executed orders.
        this.positionIdsMapper = clientConfig.getCacheProvider().decorate(map -> map.values().stream()
                .filter(order -> order.getStatus() != 3)
                .map(order -> String.valueOf(order.getOrderNo()))
                .collect(Collectors.toList()), CacheConfig.builder().setMaximumSize(1).build());
        // Wraps one position. The take-profit supplier returns the first order in the pair's order
        // map that is a limit or stop order and has a liquidation link whose ref equals this
        // position's id. The stop-loss supplier does the same for orders that are not. Both
        // suppliers search only when they are called.
        this.positionMapper = clientConfig.getCacheProvider().decorate(triple -> OpenPositionImpl.builder()
                .delegate((OpenPositionImpl.PositionDelegate) triple.second)
                .takeProfitOrderSupplier(() -> triple.first.values().stream()
                        .filter(order -> order.isLimitOrStop() && order.getLiquidation().stream().anyMatch(link -> link.getRef() == ((Position) triple.second).getPositionId())).findFirst().flatMap(Optional::of))
                .stopLossOrderSupplier(() -> triple.first.values().stream()
                        .filter(order -> !order.isLimitOrStop() && order.getLiquidation().stream().anyMatch(link -> link.getRef() == ((Position) triple.second).getPositionId())).findFirst().flatMap(Optional::of))
                .build(), CacheConfig.builder().setMaximumSize(10000).setExpireAfterWrite(Duration.ofSeconds(30)).build());
        // Every position is paired with the repository's working orders and goes through
        // positionMapper, so unchanged positions can come from that mapper's larger cache.
        this.positionsMapper = clientConfig.getCacheProvider().decorate(repository -> repository.getPositions().values().stream()
                .map(position -> positionMapper.apply(IntPair.of(repository.getWorkingOrders(), position)))
                .collect(Collectors.toList()), CacheConfig.builder().setMaximumSize(1).build());
        // Builds a ContractSetting from a contract and its info record. The info record may be
        // null, as quotesMapper shows.
        this.quoteMapper = clientConfig.getCacheProvider().decorate(pair -> ContractSetting.builder()
                .partial(pair.first)
                .spreadPartial(pair.second)
                .build(), CacheConfig.builder().setMaximumSize(99999).setExpireAfterWrite(Duration.ofSeconds(30)).build());
        // Looks up each contract's info by contract code. A contract with no info entry is still
        // listed, paired with a null second element.
        this.quotesMapper = clientConfig.getCacheProvider().decorate(pair -> pair.first.values().stream()
                .map(quote -> quoteMapper.apply(IntPair.of(quote, pair.second.get(quote.getContractCode()))))
                .collect(Collectors.toList()), CacheConfig.builder().setMaximumSize(1).setExpireAfterWrite(Duration.ofSeconds(30)).build());
        // Copies the history items into a new list in the map's ItemKey order.
        this.contractsMapper = clientConfig.getCacheProvider().decorate(map -> new ArrayList<>(map.values()), CacheConfig.builder().setMaximumSize(1).build());
        this.retryFlags = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.retryFlags.add(new IntPair<>(8, 7));
        // A one-thread loop means execute() and scheduler work run one at a time, in submission
        // order.
        if (clientConfig.getEventLoopGroup() == null) {
            this.eventLoop = new NioEventLoopGroup(1);
        } else {
            this.eventLoop = clientConfig.getEventLoopGroup();
        }
        this.scheduler = Schedulers.from(this.eventLoop);
        this.subscriptionsByKey = new ConcurrentHashMap<>();
        this.watchSubscriptions = new ConcurrentHashMap<>();
        // Each entry is a factory for a StateReducer that pairs one service with the getter and
        // copy-with setter of its snapshot slice. Together they build the PortfolioSnapshot one
        // slice at a time.
        List stores = new ArrayList<>();
        // The store is given this processor, and the snapshot suppliers below cast its latest
        // value to a StateUpdate. getValue() is null until the store has emitted, so those
        // suppliers rely on being called after the first update.
        BehaviorProcessor stateProcessor = BehaviorProcessor.create();
        // The stream of trade sessions that the trade-side services listen to, delivered on the
        // event loop.
        Flowable<Processor<MarketEvent, MarketEvent>> eventFlow = this.connectionState.observeOn(this.scheduler);

        this.dispatcher = new AccountUpdateService(eventFlow);
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(dispatcher, PortfolioSnapshot::getAccountState, (snapshot, state) -> snapshot.toBuilder()
                .accountState(state)
                .build()));

        // The trade key is decoded from hex and read as ASCII. A decoding failure is swallowed,
        // and the initial value is passed to TradeService instead.
        String tradeSecret = "";
        try {
            byte[] secretBytes = this.config.getDecodeHex().apply(this.config.getTradeKey());
            tradeSecret = new String(secretBytes, StandardCharsets.US_ASCII);
        } catch (Exception ignored) {
        }
        // TradeService gets the state processor, the today-secret buffer and the decoded trade
        // secret, besides the session stream.
        TradeService tradeService = new TradeService(eventFlow, stateProcessor, this.secretBuffer, tradeSecret, this.scheduler);
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(tradeService, PortfolioSnapshot::getTrades, (snapshot, state) -> snapshot.toBuilder()
                .trades(state)
                .build()));

        // PriceService listens to both trade and price agent sessions. It also takes the
        // configured number of prices.
        PriceService priceService = new PriceService(eventFlow, this.connectionStateRelay.observeOn(this.scheduler), this.scheduler, this.config.getNumberOfPrice());
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(priceService, PortfolioSnapshot::getMarket, (snapshot, state) -> snapshot.toBuilder()
                .market(state)
                .build()));

        // The history service reads the current snapshot through the supplier each time it needs
        // it, not once at build time.
        LiquidationHistoryService historyService = new LiquidationHistoryService(eventFlow,
                () -> (PortfolioSnapshot) ((StoreSubscriber.StateUpdate) stateProcessor.getValue()).getState());
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(historyService, PortfolioSnapshot::getLiquidationHistory, (snapshot, state) -> snapshot.toBuilder()
                .liquidationHistory(state)
                .build()));

        // System messages come only from trade sessions published by loginInternal.
        SystemMessageHandler systemMessages = new SystemMessageHandler(this.sessionRelay);
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(systemMessages, PortfolioSnapshot::getSystemMessages, (snapshot, state) -> snapshot.toBuilder()
                .systemMessages(state)
                .build()));

        // The watch list needs the trade sessions, the current snapshot and the price agent
        // sessions.
        WatchListService watchList = new WatchListService(this.sessionRelay,
                () -> (PortfolioSnapshot) ((StoreSubscriber.StateUpdate) stateProcessor.getValue()).getState(), this.connectionStateRelay);
        stores.add((StoreSubscriber.Reducer<PortfolioSnapshot>) () -> new StateReducer<>(watchList, PortfolioSnapshot::getWatchList, (snapshot, state) -> snapshot.toBuilder()
                .watchList(state)
                .build()));

        // The order history and password thunks add no reducer to the store. They are used only
        // through their thunks, which dispatchFn sends into requestEvents.
        OrderHistoryThunks orderHistory = new OrderHistoryThunks(this.connectionState,
                () -> (PortfolioSnapshot) ((StoreSubscriber.StateUpdate) stateProcessor.getValue()).getState());
        ChangePasswordThunks passwordThunks = new ChangePasswordThunks(this.connectionState,
                () -> (PortfolioSnapshot) ((StoreSubscriber.StateUpdate) stateProcessor.getValue()).getState());
        // The store starts from an empty snapshot built with default values.
        this.serviceLoader = new StoreSubscriber<>(PortfolioSnapshot.builder().build(), stores, stateProcessor);
        ChangePasswordThunks passwordThunksRef = passwordThunks;
        OrderHistoryThunks orderHistoryRef = orderHistory;
        TradeService tradeServiceRef = tradeService;
        // The emitted sources are flattened into one action stream that the store consumes.
        // Service outputs are built from the store's own actions, shared through publish(), so
        // actions a service emits go back through the reducers like requests do.
        Flowable.merge((Flowable) Flowable.create(emitter -> {
                    emitter.onNext(this.requestEvents);
                    ConnectableFlowable actions = this.serviceLoader.getProcessor().map(StoreSubscriber.StateUpdate::getAction).publish();
                    emitter.onNext(dispatcher.buildOutputs(actions));
                    emitter.onNext(tradeService.buildOutputs(actions));
                    emitter.onNext(priceService.buildOutputs(actions));
                    emitter.onNext(historyService.buildOutputs(actions));
                    emitter.onNext(systemMessages.buildOutputs(actions));
                    emitter.onNext(watchList.buildOutputs(actions));
                }, BackpressureStrategy.BUFFER))
                .subscribeOn(this.scheduler)
                .subscribe(this.serviceLoader);

        // dispatches each action and waits for the state update that it produces
        Function dispatchFn = (Function<Flowable, Single>) actions -> {
            // Each action is pushed into the store's input, and the code waits for the first
            // update carrying an equal action. lastOrError keeps the update for the final action,
            // so a dispatch emitting a pending action and then a fulfilled one yields the
            // fulfilled update. A dispatch that emits nothing fails with NoSuchElementException.
            return actions
                    .flatMapSingle((io.reactivex.rxjava3.functions.Function<Action, SingleSource>) action -> {
                        this.requestEvents.onNext(action);
                        return this.serviceLoader.getProcessor()
                                .filter(update -> Objects.equals(update.getAction(), action)).firstOrError();
                    })
                    .lastOrError();
        };

        // A rejected action with a payload becomes an ApiException carrying the payload's string.
        // A rejected action whose error is a Throwable returns that Throwable. Any other case,
        // including an action matching neither creator, yields a plain Exception.
        BiFunction errorFn = (BiFunction<AsyncThunk, Action, Throwable>) (asyncThunk, updateAction) -> {
            if (asyncThunk.getRejectedCreator().matches(updateAction)) {
                AsyncThunk.RejectedAction rejected = (AsyncThunk.RejectedAction) asyncThunk.getRejectedCreator().cast(updateAction);
                Object error = rejected.getError();
                Object payload = rejected.getPayload();
                if (payload != null) {
                    return new ApiException("", payload.toString());
                }
                else if (error instanceof Throwable) {
                    return (Throwable) error;
                }
            }
            return new Exception();
        };
        // The add-order thunk: the final action is checked against the fulfilled creator, and its
        // payload is returned as a PositionRecord. Any other final action is turned into an
        // exception and thrown, which fails the Single.
        this.fetchRequest = detail -> ((Single) dispatchFn.apply(tradeServiceRef.getAddOrder().dispatch(detail, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, PositionRecord>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getAddOrder();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (PositionRecord) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the edit-order thunk, also yielding a PositionRecord.
        this.fetchOrders = item -> ((Single) dispatchFn.apply(tradeServiceRef.getEditOrder().dispatch(item, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, PositionRecord>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getEditOrder();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (PositionRecord) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the cancel-order thunk, yielding an ItemResult.
        this.fetchTrades = item -> ((Single) dispatchFn.apply(tradeServiceRef.getCancelOrder().dispatch(item, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, ItemResult>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getCancelOrder();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (ItemResult) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the create-deal thunk, yielding a PriceSnapshot.
        this.fetchQuotes = record -> ((Single) dispatchFn.apply(tradeServiceRef.getCreateDeal().dispatch(record, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, PriceSnapshot>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getCreateDeal();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (PriceSnapshot) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the edit-deal-OCO-pair thunk, yielding a MarkerC.
        this.fetchPositions = summary -> ((Single) dispatchFn.apply(tradeServiceRef.getEditDealOCOPair().dispatch(summary, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, MarkerC>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getEditDealOCOPair();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (MarkerC) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the liquidate thunk, yielding a LineItem.
        this.fetchAccount = summary -> ((Single) dispatchFn.apply(tradeServiceRef.getLiquidate().dispatch(summary, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, LineItem>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = tradeServiceRef.getLiquidate();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (LineItem) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // Same flow for the liquidate-multiple thunk, yielding an ItemListHolder.
        this.fetchContracts = order -> ((Single) dispatchFn.apply(tradeServiceRef.getLiquidateMultiple().dispatch(order, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, ItemListHolder>) update -> {
                    Action action = update.getAction();
                    AsyncThunk thunk = tradeServiceRef.getLiquidateMultiple();
                    if (!thunk.getFulfilledCreator().matches(action)) {
                        throw (Throwable) errorFn.apply(thunk, action);
                    } else {
                        return (ItemListHolder) ((AsyncThunk.FulfilledAction) thunk
                                .getFulfilledCreator().cast(action)).getPayload();
                    }
                }).subscribeOn(this.scheduler);

        // The history thunk's payload collection is copied into a new ArrayList, so callers can
        // change the list without touching the payload.
        this.fetchHistory = query -> ((Single) dispatchFn.apply(historyService.getRequestHistoryAction().dispatch(query, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, List>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = historyService.getRequestHistoryAction();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                List copy = new ArrayList<>((Collection) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload());
                return copy;
            }
        }).subscribeOn(this.scheduler);

        // Cancelled order history, also returned as a fresh list.
        this.fetchBalances = query -> ((Single) dispatchFn.apply(orderHistoryRef.getCancelledOrderHistoryThunk().dispatch(query, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, List>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = orderHistoryRef.getCancelledOrderHistoryThunk();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return new ArrayList<>((Collection) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload());
            }
        }).subscribeOn(this.scheduler);

        // Executed order history, also returned as a fresh list.
        this.fetchMarketData = query -> ((Single) dispatchFn.apply(orderHistoryRef.getExecutedOrderHistoryThunk().dispatch(query, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, List>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = orderHistoryRef.getExecutedOrderHistoryThunk();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return new ArrayList<>((Collection) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload());
            }
        }).subscribeOn(this.scheduler);

        // The password thunk, typed with NamedPair input and ThunkResult output.
        this.fetchInstruments = pair -> ((Single) dispatchFn.apply(passwordThunksRef.getThunk().dispatch(pair, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, ThunkResult>) update -> {
            Action action = update.getAction();
            AsyncThunk<NamedPair, ThunkResult, Object> thunk = passwordThunksRef.getThunk();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (ThunkResult) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // The watch list update call. createRequestService hands this function to ExchangeClient.
        this.fetchSessionData = names -> ((Single) dispatchFn.apply(watchList.getUpdateCall().dispatch(names, null)))
                .map((io.reactivex.rxjava3.functions.Function<StoreSubscriber.StateUpdate, OperationResult>) update -> {
            Action action = update.getAction();
            AsyncThunk thunk = watchList.getUpdateCall();
            if (!thunk.getFulfilledCreator().matches(action)) {
                throw (Throwable) errorFn.apply(thunk, action);
            } else {
                return (OperationResult) ((AsyncThunk.FulfilledAction) thunk
                        .getFulfilledCreator().cast(action)).getPayload();
            }
        }).subscribeOn(this.scheduler);

        // system message 8001 ends both the trade session and the price agent session
        this.closeables.add(Disposable.toAutoCloseable(this.serviceLoader.getProcessor()
                .filter(update -> systemMessages.getUpdateKey().matches(update.getAction()))
                .map(StoreSubscriber.StateUpdate::getAction)
                .map(action -> (List<SystemMessageEntry>) systemMessages.getUpdateKey().cast(action)
                        .getPayload())
                .filter(entries -> entries.stream().anyMatch(entry -> entry.getMessageCode() == 8001))
                .subscribeOn(this.scheduler)
                .onErrorComplete()
                .subscribe(entries -> {
                    // Both loops are disposed before the session is completed, so the end of the
                    // session does not start a new login or price agent connection.
                    this.loginSubscription.dispose();
                    this.sessionSubscription.dispose();
                    try {
                        // With no session yet, getValue() is null. The resulting exception is
                        // caught and logged like any other failure to complete.
                        this.connectionState.getValue().onComplete();
                    } catch (Exception e) {
                        log.error("cannot stop fx client", e);
                    }
                })));

        // On message code 301, only the current trade session is completed. loginSubscription
        // stays active, so its loop logs in again once that session ends.
        this.closeables.add(Disposable.toAutoCloseable(this.serviceLoader.getProcessor()
                .filter(update -> systemMessages.getUpdateKey().matches(update.getAction()))
                .map(StoreSubscriber.StateUpdate::getAction)
                .map(action -> (List<SystemMessageEntry>) systemMessages.getUpdateKey().cast(action)
                        .getPayload())
                .filter(entries -> entries.stream().anyMatch(entry -> entry.getMessageCode() == 301))
                .subscribeOn(this.scheduler)
                .onErrorComplete()
                .subscribe(entries -> {
                    try {
                        this.connectionState.getValue().onComplete();
                    } catch (Exception e) {
                        log.error("cannot stop fx client", e);
                    }
                })));

        // Store updates are told apart by exact action type strings, so a case change in a type
        // name stops the matching event. Each new trade session gives a LoginEvent, and its
        // completion or error gives a LogoutEvent.
        this.updates = Flowable.mergeArray(new Publisher[]{this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "BalanceUpdate"))
                        .map(update -> new AccountUpdateEvent()).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "positionUpdate"))
                        .map(update -> {
                            // The payload cast relies on the action type string matching this
                            // payload class.
                            PositionUpdate.Payload payload = (PositionUpdate.Payload) update.getAction().getPayload();
                            return new PositionUpdateEvent(payload.getOrderNumbers());
                        }).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "ContractSettingUpdate")
                                || Objects.equals(update.getAction().getType(), "SpreadUpdate"))
                        .map(update -> new ArrayList<>(((PortfolioSnapshot) update.getState()).getMarket().getContracts().keySet()))
                        .map(codes -> new ListSupplier(codes)).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "executedOrderUpdate"))
                        .map(update -> {
                            OrderIdList.Payload payload = (OrderIdList.Payload) update.getAction().getPayload();
                            return new OrderUpdateEvent(payload.getOrderNumbers());
                        }).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "CancelledOrderUpdated"))
                        .map(update -> {
                            CancelledOrderUpdate.Payload payload = (CancelledOrderUpdate.Payload) update.getAction().getPayload();
                            return new OrderUpdateEvent(payload.getOrderNumbers());
                        }).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "workingOrderUpdate"))
                        .map(update -> {
                            WorkingOrderUpdateAction.Payload payload = (WorkingOrderUpdateAction.Payload) update.getAction().getPayload();
                            return new OrderUpdateEvent(payload.getOrderNumbers());
                        }).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> historyService.getUpdateAction().matches(update.getAction()))
                        .map(update -> new LiquidationUpdateEvent()).cast(ClientUpdate.class),
                this.connectionState
                        .flatMapSingle(session -> Single.just(new LoginEvent()))
                        .cast(ClientUpdate.class),
                this.connectionState
                        .flatMapSingle(session -> Flowable.fromPublisher(session)
                                .ignoreElements()
                                .onErrorComplete()
                                .andThen(Single.just(new LogoutEvent())))
                        .cast(ClientUpdate.class),
                this.stateEvents.cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> systemMessages.getUpdateKey().matches(update.getAction()))
                        .map(StoreSubscriber.StateUpdate::getAction)
                        .map(action -> (List<SystemMessageEntry>) systemMessages.getUpdateKey().cast(action)
                                .getPayload())
                        .flatMap(entries -> Flowable.fromIterable(entries.stream()
                                .map(entry -> SystemMessageEvent.builder().messageCode(Integer.toString(entry.getMessageCode()))
                                        .messageText(entry.getMessageText()).build())
                                .collect(Collectors.toList()))),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "WatchListSettingUpdate"))
                        .map(update -> WatchListUpdate.builder().build()).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "WatchListUpdate"))
                        .map(update -> WatchListUpdate.builder().build()).cast(ClientUpdate.class),
                this.serviceLoader.getProcessor()
                        .filter(update -> Objects.equals(update.getAction().getType(), "WatchListContractSubUpdate"))
                        .map(update -> {
                            // This case casts the action itself, not its payload, to read the
                            // subscription flags.
                            WatchListContractSubUpdate subUpdate = (WatchListContractSubUpdate) update.getAction();
                            return ContractSubsUpdateEvent.builder()
                                    .fxServerSubsCompleted(subUpdate.isFxServerSubsCompleted())
                                    .priceAgentSubsCompleted(subUpdate.isPriceAgentSubsCompleted())
                                    .error(subUpdate.getError())
                                    .contractSubs(subUpdate.getContractSubs())
                                    .success(subUpdate.isSuccess()).build();
                        }).cast(ClientUpdate.class)}
        ).subscribeOn(this.scheduler);
    }

    /**
     * Combines the current login record with the other-info record through the cached summary
     * mapper.
     */
    @Override
    public ReportGroup summary() {
        return (ReportGroup) this.accountSummaryMapper.apply(IntPair.of(this.serviceLoader.getState().getAccountState().getLogin(),
                this.serviceLoader.getState().getAccountState().getOtherInfo()));
    }

    /**
     * Returns the liquidation history items of the latest store update, in ItemKey order.
     */
    @Override
    public List<ScheduledEvent> activeOrders() {
        return (List) this.contractsMapper.apply(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getLiquidationHistory().getItems());
    }

    /**
     * Maps the current account state to the balance view with the account name.
     */
    @Override
    public OrderSettings account() {
        return this.accountMapper.apply(this.serviceLoader.getState().getAccountState());
    }

    /**
     * Working orders from the latest update, without those whose status is 3.
     */
    @Override
    public List<ExecutionRecord> positionRows() {
        return (List) this.activeOrdersMapper.apply(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getTrades().getWorkingOrders());
    }

    /**
     * Order numbers as strings for the cancelled orders, filtered by the same status rule.
     */
    @Override
    public List<String> positionIds() {
        return (List) this.positionIdsMapper.apply(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getTrades().getCancelledOrders());
    }

    /**
     * An unmodifiable view over the Java map built from the trades' ref mapping.
     */
    @Override
    public Map<Integer, Collection<Integer>> accountLimits() {
        return Collections.unmodifiableMap(this.serviceLoader.getState().getTrades().getRefMapping().toJavaMap());
    }

    /**
     * Loops are disposed first so that completing sessions does not set off reconnects. The
     * closers are then run one by one, and a failing closer is logged without stopping the rest.
     * The list is cleared so a second close() only completes the processors again. An owned loop
     * gets up to 10 seconds to terminate.
     */
    @Override
    public void close() throws Exception {
        this.loginSubscription.dispose();
        this.sessionSubscription.dispose();
        if (this.config.getEventLoopGroup() == null) {
            this.eventLoop.shutdownGracefully();
        }
        // The current trade session, if any, is completed together with the other closers rather
        // than separately.
        Processor<MarketEvent, MarketEvent> value = this.sessionRelay.getValue();
        if (value != null) {
            this.closeables.add(value::onComplete);
        }
        this.closeables.add(this.sessionRelay::onComplete);
        this.closeables.add(this.connectionState::onComplete);
        for (AutoCloseable closeable : this.closeables) {
            try {
                closeable.close();
            } catch (Exception e) {
                log.info("error on closing {}", closeable, e);
            }
        }
        this.closeables.clear();
        if (this.config.getEventLoopGroup() == null && !this.eventLoop.awaitTermination(10, TimeUnit.SECONDS)) {
            log.error("cannot shutdown client");
        }
    }

    /**
     * The explicit null check gives the same message as the non-null annotation. The Runnable runs
     * on the same event loop the scheduler wraps.
     */
    @Override
    public void execute(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("command is marked non-null but is null");
        }
        this.eventLoop.execute(runnable);
    }

    /**
     * Address lookup may block on the network, so it runs on the io scheduler and the result is
     * observed back on the event loop. When no echo server is configured, it succeeds without
     * changing clientAddress. A null lookup result keeps the previous address.
     */
    @Override
    public SingleSource<TradeRequest> init() {
        return Single.<TradeRequest>create(emitter -> {
            try {
                if (this.config.isEchoServerTls()) {
                    // In TLS mode, the key and the certificates MD5 are both decoded from hex
                    // before lookup.
                    byte[] key = this.config.getDecodeHex().apply(this.config.getEchoServerKey());
                    byte[] certsMd5 = this.config.getDecodeHex().apply(this.config.getEchoServerCertsMD5());
                    String address = ProtocolUtils.resolveAddress(this.config.getEchoServer(), key, certsMd5);
                    if (address != null) {
                        this.clientAddress = address;
                    }
                } else if (this.config.getEchoServer() != null) {
                    // The plain form expects "host:port", so "h:7000" gives host "h" and port
                    // 7000. A value with no colon or a bad port throws, and the Single fails
                    // through onError.
                    String[] parts = this.config.getEchoServer().split(":");
                    String address = ProtocolUtils.resolveAddress(parts[0], Integer.parseInt(parts[1]));
                    if (address != null) {
                        this.clientAddress = address;
                    }
                }
                emitter.onSuccess(new EmptyResponse());
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(this.scheduler);
    }

    /**
     * Executed orders' numbers as strings, excluding status 3.
     */
    @Override
    public List<String> orderIds() {
        return (List) this.orderIdsMapper.apply(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getTrades().getExecutedOrders());
    }

    /**
     * An unmodifiable view of the reverse ref mapping, the counterpart of accountLimits().
     */
    @Override
    public Map<Integer, Collection<Integer>> marginLimits() {
        return Collections.unmodifiableMap(this.serviceLoader.getState().getTrades().getReverseRefMapping().toJavaMap());
    }

    /**
     * Each call builds a new filtered stream. Every PriceUpdate action becomes a PriceEvent with
     * the contract codes from its payload.
     */
    private Flowable<PriceEvent> priceUpdates() {
        return this.serviceLoader.getProcessor()
                .filter(update -> Objects.equals(update.getAction().getType(), "PriceUpdate"))
                .map(update -> {
                    PriceUpdate.Payload payload = (PriceUpdate.Payload) update.getAction().getPayload();
                    return new PriceEvent(payload.getContractCodes());
                }).subscribeOn(this.scheduler);
    }

    /**
     * Pairs the current contracts map with the contract info map, so each quote gets its matching
     * info by code.
     */
    @Override
    public List<ProductInfo> quotes() {
        return (List) quotesMapper.apply(IntPair.of(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getMarket().getContracts(),
                ((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getMarket().getContractInfos()));
    }

    /**
     * Positions of the latest trades slice, each with its take-profit and stop-loss lookups.
     */
    @Override
    public List<PositionBase> positions() {
        return (List) this.positionsMapper.apply(((PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState()).getTrades());
    }

    /**
     * Completes the current trade session if there is one. It reports success even when no session
     * exists, and failures go to tryOnError.
     */
    @Override
    public SingleSource<LogoutReply> clear() {
        return Single.<LogoutReply>create(emitter -> {
            try {
                Processor<MarketEvent, MarketEvent> session = this.sessionRelay.getValue();
                if (session != null) {
                    session.onComplete();
                }
                emitter.onSuccess(new EmptyResponse());
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(this.scheduler);
    }

    /**
     * A null or non-numeric id returns null. Otherwise the number is looked up in working orders,
     * then executed, then cancelled. Id "42" present in none of them returns null from the last
     * lookup.
     */
    @Override
    public ExecutionRecord findPosition(String id) {
        int parseInt;

        try {
            parseInt = Integer.parseInt(id);
        } catch (Exception e) {
            return null;
        }

        PortfolioSnapshot snapshot = (PortfolioSnapshot) this.serviceLoader.getProcessor().getValue().getState();

        OrderRecord order = (OrderRecord) snapshot.getTrades().getWorkingOrders().get(parseInt);
        if (order != null) {
            return order;
        }
        order = (OrderRecord) snapshot.getTrades().getExecutedOrders().get(parseInt);
        if (order != null) {
            return order;
        }
        return (ExecutionRecord) snapshot.getTrades().getCancelledOrders().get(parseInt);
    }

    /**
     * Fails without an address. Name lookups are done here only for logging, and a lookup error
     * propagates to the caller. The client is built from a copy of the config with client type 2,
     * while ExchangeClient gets the original config, the watch-list function and the store.
     */
    public static RequestService createRequestService(ClientConfig clientConfig) throws Exception {
        if (clientConfig.getAddress() == null) {
            throw new Exception();
        }
        log.info("address {}", InetAddress.getByName(clientConfig.getAddress()));
        // A non-empty list of price agent connections takes precedence over the single price agent
        // address for logging.
        if (clientConfig.getPriceAgentConnections().size() > 0) {
            log.info("price agent address list {}", clientConfig.getPriceAgentConnections());
        } else if (clientConfig.getPriceAgentAddress() != null) {
            log.info("price agent address {}", InetAddress.getByName(clientConfig.getPriceAgentAddress()));
        }
        ClientConfig config2 = clientConfig.toBuilder().withClientType(2).build();
        TradingClient tradingClient = new TradingClient(config2);
        return new ExchangeClient(clientConfig, tradingClient, tradingClient.fetchSessionData, tradingClient.serviceLoader);
    }

    @Override
    public void initAsync(BiConsumer<TradeRequest, Labeled> consumer) {
        // Reports init() through deliver(). The consumer gets either the reply or an error.
        deliver(init(), consumer);
    }

    @Override
    public SingleSource<List<ScheduledEvent>> getClosePositions(LocalDate from, LocalDate to) {
        // Builds a liquidation history request for the two dates and dispatches it through
        // fetchHistory.
        return fetchHistory.apply(LiquidationHistoryRequest.builder().setFromDate(from).setToDate(to).build());
    }

    /**
     * Fails with "user already login" while the previous re-login loop is still active. After the
     * first manual login, it sets up the price agent connection and the loop that logs in again
     * when a trade session ends.
     */
    Single<AccountState> loginWithDetails(RequestHeader header) {
        Completable completable = Completable.create(emitter -> {
            if (!loginSubscription.isDisposed()) {
                emitter.onError(new ApiException("", "user already login"));
            }
            emitter.onComplete();
        });
        // Counts price agent connection attempts, so each reconnect moves to the next agent.
        AtomicInteger attempts = new AtomicInteger(0);
        // The configured price agents, else those the login reply names (set once it has come).
        AtomicReference<List<PriceAgentConnectionConfig>> agents = new AtomicReference<>(config.getPriceAgentConnections());
        // With no agents, it uses the single configured host and port. Otherwise attempt n uses
        // index n modulo the count, so with 3 agents attempts 0, 1, 2, 3 use indexes 0, 1, 2, 0.
        Supplier priceAgentSupplier = () -> {
            if (agents.get().size() == 0) {
                return PriceAgentConnectionConfig.builder().withHost(config.getPriceAgentAddress()).withPort(config.getPriceAgentPort()).build();
            }
            int attempt = attempts.getAndIncrement();
            log.info("Current price agent connection attempt: {}", attempt);
            return (PriceAgentConnectionConfig) agents.get().get(attempt % agents.get().size());
        };
        // The guard runs on the event loop before the manual login. The setup runs after the login
        // result has been delivered downstream.
        return completable.observeOn(scheduler).andThen(loginInternal(header, true)).doAfterSuccess(reply -> {
            // Holds the newest password token. Each later login stores the token from its reply
            // here, and the next login reads it.
            AtomicReference reference = new AtomicReference(reply.getPasswordToken());
            LoginRequestImpl.LoginRequestImplBuilder requestBuilder = LoginRequestImpl.builder().withUsername(header.getUsername())
                    .withToken((String) reference.get()).withLoginType(header.getLoginType());
            // The configured list wins, and the reply's list is used only when that list is null
            // or empty. The chosen list replaces agents, so the supplier rotates over it.
            List<PriceAgentConnectionConfig> addresses = config.getPriceAgentConnections();
            List priceAgentAddresses = addresses == null || addresses.isEmpty() ? reply.getPriceAgentAddresses() : addresses;
            agents.set(priceAgentAddresses);
            // A price agent connection is made only when there are addresses or a positive
            // configured port.
            if (priceAgentAddresses.size() > 0 || config.getPriceAgentPort() > 0) {
                AbstractBootstrap bootstrap = new Bootstrap();
                SslContextBuilder builder = SslContextBuilder.forClient();
                // The SSL context uses the configured trust manager factory when there is one, and
                // the builder default otherwise.
                if (config.getTrustManagerFactory() != null) {
                    builder.trustManager(config.getTrustManagerFactory());
                }
                SslContext context = builder.build();
                PriceAgentConnectionConfig priceAgent = (PriceAgentConnectionConfig) priceAgentSupplier.get();
                PriceClient.Config.Builder clientBuilder = PriceClient.Config.builder()
                        .bootstrap(((Bootstrap) bootstrap.channelFactory((ChannelFactory<Channel>) () -> (SocketChannel) config.getChannelFactory().get())).group(eventLoop))
                        .sslContext(context).host(priceAgent.getHost()).port(priceAgent.getPort())
                        .textEncrypt((ByteWriter) (target, source) -> {
                            int readableBytes = source.readableBytes();
                            target.writeBytes(source, readableBytes);
                            return readableBytes;
                        }).textDecrypt((ByteReader) (target, source) -> {
                    int readableBytes = source.readableBytes();
                    target.writeBytes(source, readableBytes);
                    return readableBytes;
                }).retryFlags(retryFlags).addresses(priceAgentAddresses).onConnected(() -> execute(() -> {
                    secondaryActive = true;
                    stateEvents.onNext(ConnectionEvent.builder().fxServerConnected(primaryActive).priceAgentConnected(secondaryActive).build());
                })).onDisconnected(() -> execute(() -> {
                    secondaryActive = false;
                    stateEvents.onNext(ConnectionEvent.builder().fxServerConnected(primaryActive).priceAgentConnected(secondaryActive).build());
                })).sessionId(serviceLoader.getState().getAccountState().getLogin().getSessionId());
                // The first price agent connection comes from the built config. After that, each
                // time a price agent session ends with completion or error, the code waits 1
                // second, picks the next agent and rebuilds the config with the current session
                // id. Every config is connected and pushed to connectionStateRelay, whose end
                // starts the next round.
                sessionSubscription = Flowable.mergeArray(new Publisher[]{Flowable.just(clientBuilder.build()), this.connectionStateRelay
                        .flatMapSingle(session -> Flowable.fromPublisher(session)
                                .ignoreElements()
                                .onErrorComplete()
                                .delay(1, TimeUnit.SECONDS, scheduler)
                                .andThen(Single.just(clientBuilder))
                                .map(nextBuilder -> {
                                    PriceAgentConnectionConfig nextPriceAgent = (PriceAgentConnectionConfig) priceAgentSupplier.get();
                                    return nextBuilder.sessionId(serviceLoader.getState().getAccountState().getLogin().getSessionId()).host(nextPriceAgent.getHost()).port(nextPriceAgent.getPort()).build();
                                }))}).onErrorComplete().subscribe(clientConfig -> {
                            Processor<MarketEvent, MarketEvent> session = PriceClient.connect((PriceClient.Config) clientConfig);
                            this.connectionStateRelay.onNext(session);
                        });
            }
            // For each trade session in connectionState, it waits for that session to end, then
            // logs in again with the stored token and firstLogin set to false.
            loginSubscription = connectionState
                    .flatMapSingle(session -> Flowable.fromPublisher(session)
                            .ignoreElements()
                            .onErrorComplete()
                            .subscribeOn(scheduler)
                            .andThen(this.loginInternal(requestBuilder.withToken((String) reference.get())
                                    .build(), false)
                                    .subscribeOn(scheduler)))
                    .subscribe(nextReply -> reference.set(nextReply.getPasswordToken()));
        });
    }

    @Override
    public void getExecutedOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> consumer) {
        // Reports the executed orders for the date range through deliver().
        deliver(getExecutedOrders(from, to), consumer);
    }

    @Override
    public TagRecord findContract(String code) {
        // Returns the price entry for the contract code from the latest market state, or null when
        // there is none.
        return (TagRecord) ((PortfolioSnapshot) serviceLoader.getProcessor().getValue().getState()).getMarket().getPrices().get(code);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> getCancelledOrders(LocalDate from, LocalDate to) {
        // Dispatches a cancelled order history request for the dates through fetchBalances.
        return fetchBalances.apply(CancelledOrderHistoryRequestImpl.builder().fromDate(from).toDate(to).build());
    }

    @Override
    public void getCancelledOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> consumer) {
        deliver(getCancelledOrders(from, to), consumer);
    }

    @Override
    public void subscribePriceUpdatesTo(Subscriber<TagListHolder> subscriber) {
        // Subscribes directly, with no key, so this subscription cannot be removed through
        // subscribeToUpdates.
        priceUpdates().subscribe(subscriber);
    }

    @Override
    public String subscribeUpdates(Consumer<ClientUpdate> consumer) {
        // The key is returned at once, while the subscription is stored later on the event loop.
        // With the one-thread loop created here, an unsubscribe posted after this runs after it
        // and finds the key.
        String key = UUID.randomUUID().toString();
        execute(() -> {
            Disposable disposable = updates.subscribe(consumer::accept);
            watchSubscriptions.put(key, disposable);
        });
        return key;
    }

    /**
     * The consumer gets true only when a stored subscription that was still active is removed and
     * disposed. An unknown key or an already-disposed one gives false.
     */
    @Override
    public void unsubscribeUpdates(String key, Consumer<Boolean> consumer) {
        execute(() -> {
            Disposable disposable = watchSubscriptions.remove(key);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                consumer.accept(true);
            } else {
                consumer.accept(false);
            }
        });
    }

    /**
     * Checks and logs like createRequestService, but keeps the config unchanged and returns the
     * client itself.
     */
    public static TradingClient4 newClient4(ClientConfig clientConfig) throws Exception {
        if (clientConfig.getAddress() == null) {
            throw new Exception();
        }
        log.info("address {}", InetAddress.getByName(clientConfig.getAddress()));
        if (clientConfig.getPriceAgentConnections().size() > 0) {
            log.info("price agent address list {}", clientConfig.getPriceAgentConnections());
        } else if (clientConfig.getPriceAgentAddress() != null) {
            log.info("price agent address {}", InetAddress.getByName(clientConfig.getPriceAgentAddress()));
        }
        return new TradingClient(clientConfig);
    }

    @Override
    public void login(RequestHeader header, BiConsumer<AccountState, Labeled> consumer) {
        // Reports the login result through deliver().
        deliver(login(header), consumer);
    }

    /**
     * Builds the text writer and reader, opens the trade connection, starts heartbeats and
     * resolves with the login reply once the store has processed it. firstLogin is sent as the
     * manual flag.
     */
    private Single<AccountState> loginInternal(RequestHeader header, boolean firstLogin) {
        return Single.<AccountState>create(emitter -> {
            boolean useRc4 = config.isRc4();
            boolean hasToken = false;
            Supplier ivSupplier;
            Supplier keySupplier;
            if (!useRc4) {
                // An IV shorter than 16 bytes is left-padded with zeros, so 12 decoded bytes
                // become 4 zeros followed by those 12. Longer IVs are kept, and only their first
                // 16 bytes are used. A decoding failure fails the login and stops here.
                byte[] iv = new byte[0];
                try {
                    byte[] ivBytes = config.getDecodeHex().apply(config.getMessageKeyIV());
                    if (ivBytes.length >= 16) {
                        iv = ivBytes;
                    } else {
                        int padding = 16 - ivBytes.length;
                        ByteBuffer buffer = ByteBuffer.allocate(16);
                        for (int index = 0; index < padding; index++) {
                            buffer.put((byte) 0);
                        }
                        buffer.put(ivBytes);
                        iv = buffer.array();
                    }
                } catch (Exception e) {
                    log.error("cannot initialize client", e);
                    emitter.tryOnError(e);
                    return;
                }

                ivSupplier = new ByteArraySupplier2(iv);
                // the key is the SHA-256 of the zero-padded message secret followed by today's secret
                keySupplier = () -> {
                    // The duplicate is retained, so reading it leaves the shared buffer's position
                    // and reference count as they were. Both buffers are released in the finally
                    // block.
                    ByteBuf buf = ByteBufAllocator.DEFAULT.ioBuffer();
                    ByteBuf todaySecret = this.secretBuffer.get().retainedDuplicate();
                    byte[] key;
                    try {
                        byte[] secretBytes = this.config.getDecodeHex().apply(this.config.getMessageKeySecret());
                        // A secret shorter than 32 bytes is left-padded with zeros, so 20 bytes
                        // get 12 zeros in front. Longer secrets are written whole.
                        if (secretBytes.length < 32) {
                            int padding = 32 - secretBytes.length;
                            for (int index = 0; index < padding; index++) {
                                buf.writeByte(0);
                            }
                        }
                        buf.writeBytes(secretBytes);
                        buf.writeBytes(todaySecret);
                        MessageDigest instance = MessageDigest.getInstance("SHA-256");
                        instance.update(buf.nioBuffer());
                        key = instance.digest();
                    } catch (Exception e) {
                        log.error("cannot parse today secret", e);
                        emitter.tryOnError(e);
                        key = new byte[0];
                    } finally {
                        buf.release();
                        todaySecret.release();
                    }
                    return key;
                };
            } else {
                // In RC4 mode, both suppliers are built from the UTF-8 bytes of the message key.
                byte[] bytes = config.getMessageKey().getBytes(StandardCharsets.UTF_8);
                keySupplier = new ByteArraySupplier2(bytes);
                ivSupplier = new ByteArraySupplier3(bytes);
            }
            BiFunction cipherFn;
            BiFunction readerFn;
            if (!config.isRc4()) {
                // A failure to get the cipher is reported on the login emitter, and null is
                // returned.
                Supplier cipherSupplier = () -> {
                    try {
                        return Cipher.getInstance(AES_TRANSFORMATION);
                    } catch (Exception e) {
                        log.error("cannot get cipher", e);
                        emitter.tryOnError(e);
                        return null;
                    }
                };
                // The AES writer is given a Base64 stream factory called with true. The reader
                // uses the same factory with false and also runs through the deflate stream
                // factory.
                cipherFn = (BiFunction<byte[], byte[], ByteWriter>) (ivBytes, keyBytes) -> new AesByteWriter(new SecretKeySpec(keyBytes, 0, 32, AES_ALGORITHM),
                        new IvParameterSpec(ivBytes, 0, 16), cipherSupplier, stream -> (InputStream) this.config.getBase64InputStreamFactory().apply(stream, true));
                readerFn = (BiFunction<byte[], byte[], ByteReader>) (ivBytes, keyBytes) -> new AesByteReader(new SecretKeySpec(keyBytes, 0, 32, AES_ALGORITHM),
                        new IvParameterSpec(ivBytes, 0, 16), cipherSupplier, stream -> (InputStream) this.config.getBase64InputStreamFactory().apply(stream, false),
                        stream -> (InputStream) this.config.getDeflateCompressorInputStreamFactory().apply(stream));
            } else {
                cipherFn = (BiFunction<byte[], byte[], ByteWriter>) (ivBytes, keyBytes) -> {
                    Rc4Codec codec = new Rc4Codec(true);
                    codec.setKeyBytes(keyBytes);
                    return Rc4Codec.writer(codec, this.config.getWriteOption());
                };
                readerFn = (BiFunction<byte[], byte[], ByteReader>) (ivBytes, keyBytes) -> {
                    Rc4Codec codec = new Rc4Codec(true);
                    codec.setKeyBytes(keyBytes);
                    return Rc4Codec.reader(codec);
                };
            }
            ByteWriter writer;
            ByteReader reader;
            if (!config.isRc4()) {
                // the ciphers are created on first use, once today's secret is known
                AtomicReference reference = new AtomicReference();
                BiFunction cipherFnRef = cipherFn;
                Supplier ivSupplierRef = ivSupplier;
                Supplier keySupplierRef = keySupplier;
                // The first write builds the AES writer from the IV and the key derived at that
                // moment and caches it. Later writes reuse it, so a today secret set afterwards
                // does not change this writer's key.
                writer = (target, source) -> {
                    if (reference.get() == null) {
                        reference.set(cipherFnRef.apply(ivSupplierRef.get(), keySupplierRef.get()));
                    }
                    return ((ByteWriter) reference.get()).write(target, source);
                };
                AtomicReference readerReference = new AtomicReference();
                BiFunction readerFnRef = readerFn;
                // The reader is built lazily in the same way, and its first build also fixes its
                // key.
                reader = (target, source) -> {
                    if (readerReference.get() == null) {
                        readerReference.set(readerFnRef.apply(ivSupplierRef.get(), keySupplierRef.get()));
                    }
                    return ((ByteReader) readerReference.get()).read(target, source);
                };
            } else {
                // Writer and reader each get their own codec object keyed with the message key
                // string.
                Rc4Codec codec = new Rc4Codec(true);
                codec.setKey(config.getMessageKey());
                writer = Rc4Codec.writer(codec, config.getWriteOption());
                Rc4Codec readerCodec = new Rc4Codec(true);
                readerCodec.setKey(config.getMessageKey());
                reader = Rc4Codec.reader(readerCodec);
            }
            // When a token is present, it is sent in place of the password and the token flag is
            // set.
            if (header.getToken() != null) {
                hasToken = true;
            }
            // The connection goes to the configured address and port on this client's event loop,
            // with the channel from the configured factory. The user id and user name are both the
            // username, and the login type is sent as the company name id string. AES mode waits
            // for today's secret before using the ciphers.
            Processor<MarketEvent, MarketEvent> session = FxClientConnector.connect(((Bootstrap) new Bootstrap()
                            .remoteAddress(config.getAddress(), config.getPort())
                            .group(eventLoop))
                            .channelFactory((ChannelFactory<Channel>) () -> (SocketChannel) config.getChannelFactory().get()),
                    FxClientLoginInformation.newBuilder().setUserId(header.getUsername()).setUserName(header.getUsername())
                            .setUserPassword(hasToken ? header.getToken() : header.getPassword()).setPasswordToken(hasToken)
                            .setManual(firstLogin).setCompanyNameId(Integer.toString(header.getLoginType()))
                            .setSelfIP(clientAddress).setClientVersion(config.getClientVersion())
                            .setTextEncrypt(writer).setTextDecrypt(reader)
                            .setWaitForTodaySecret(!config.isRc4())
                            .setSetTodaySecret(buf -> {
                                // The new secret's duplicate is retained and stored, and the
                                // previous buffer is released. Each replaced buffer is released
                                // exactly once here.
                                log.info("setting today secret");
                                secretBuffer.getAndSet(buf.retainedDuplicate()).release();
                            })
                            .setOnConnected(() -> {
                            })
                            .setOnDisconnected(() -> {
                                // Only the trade disconnect changes primaryActive in this class.
                                primaryActive = false;
                                stateEvents.onNext(ConnectionEvent.builder().fxServerConnected(primaryActive).priceAgentConnected(secondaryActive).build());
                            })
                            .setMachineIdentifier(config.getMachineIdentifier()).setTerminalType(config.getTerminalType()).build(),
                    retryFlags);
            // The session's closer is removed once the session ends, with or without error, so
            // close() does not complete an ended session.
            sessionRelay.onNext(session);
            AutoCloseable sessionCloser = session::onComplete;
            closeables.add(sessionCloser);
            Flowable.fromPublisher(session).ignoreElements().onErrorComplete()
                    .subscribe(() -> closeables.remove(sessionCloser));
            CompletableSubject subject = CompletableSubject.create();
            // once the session is up, send a heartbeat every second until it ends
            Disposable disposable = Flowable.fromPublisher(session).firstElement().ignoreElement()
                    .takeUntil(Flowable.fromPublisher(session).ignoreElements())
                    .subscribe(() -> Flowable.interval(1, TimeUnit.SECONDS, scheduler)
                            .takeUntil(subject.toFlowable())
                            .takeUntil(Flowable.fromPublisher(session).ignoreElements().onErrorComplete().toFlowable())
                            .map(tick -> new MarketEvent(8, 0))
                            .subscribe(session), emitter::tryOnError);
            // Completing the subject through close() stops the heartbeat interval, and disposing
            // the subscription stops the wait for the first element.
            closeables.add(subject::onComplete);
            closeables.add(Disposable.toAutoCloseable(disposable));
            // LoginReplySubscriber is given the list, the session, the emitter and the reference
            // that the store filter below compares actions against.
            ArrayList list = new ArrayList();
            AtomicReference reference = new AtomicReference();
            // Session events are buffered and handed to the subscriber on the event loop.
            Flowable.fromPublisher(session)
                    .onBackpressureBuffer()
                    .observeOn(scheduler)
                    .subscribe(new LoginReplySubscriber(this, reference, list, session, emitter));
            Flowable<StoreSubscriber.StateUpdate> flowable = Flowable.fromPublisher(serviceLoader);
            // reference is read again for each update, so it can be set after this filter is
            // built. Without a matching update within 30 seconds, the login fails with a timeout.
            Disposable disposable1 = flowable.filter(update -> Objects.equals(update.getAction(), reference.get()))
                    .timeout(30, TimeUnit.SECONDS).firstOrError().subscribe(update -> {
                        PortfolioSnapshot snapshot = (PortfolioSnapshot) update.getState();
                        // Only the exact login state "success" builds the reply. Any other state
                        // turns the msgcd1 field into the status code and the fail field into the
                        // message of an ApiException.
                        if (Objects.equals(snapshot.getAccountState().getLogin().getState(), "success")) {
                            emitter.onSuccess(LoginReply.builder().tradeDate(snapshot.getAccountState().getLogin().getTradeDate())
                                    .tradableContracts(snapshot.getAccountState().getLogin().getTradableContract()).passwordToken(snapshot.getAccountState().getLogin().getPwdToken())
                                    .passwordAge(snapshot.getAccountState().getLogin().getPasswordControl().getPasswdAge())
                                    .firstLogin(snapshot.getAccountState().getLogin().getPasswordControl().isFirstLogin())
                                    .passwordControl(snapshot.getAccountState().getLogin().getPasswordControl())
                                    .webBaseLink(snapshot.getAccountState().getLogin().getWebBaseLink())
                                    .maxCount(snapshot.getAccountState().getLogin().getMaxWatchList())
                                    .accountLimit(snapshot.getAccountState().getLogin().getMaxMarketSubs())
                                    .priceAgentAddresses(snapshot.getAccountState().getLogin().getPriceAgentAddresses()).build());
                            // After a successful login, the first day-end action completes this
                            // trade session.
                            Disposable disposable2 = flowable.map(StoreSubscriber.StateUpdate::getAction)
                                    .filter(action -> this.dispatcher.getDayEndKey().matches(action)).firstElement()
                                    .onErrorComplete().subscribe(action -> session.onComplete());
                            closeables.add(Disposable.toAutoCloseable(disposable2));
                        } else {
                            MarketEvent event = ((ClientEvent.LoginResponse) update.getAction().getPayload()).getLoginMessage();
                            emitter.tryOnError(new ApiException(Integer.parseInt(event.get("msgcd1")), event.get("fail")));
                        }
                    }, emitter::tryOnError);
            // Disposing the returned Single cancels the wait for the login update.
            emitter.setDisposable(disposable1);
            closeables.add(Disposable.toAutoCloseable(disposable1));
        }).subscribeOn(scheduler).observeOn(scheduler);
    }

    @Override
    public SingleSource<AccountState> login(RequestHeader header) {
        // Exposes loginWithDetails, so this call also starts the price agent connection and the
        // re-login loop.
        return loginWithDetails(header);
    }

    @Override
    public void clearAsync(BiConsumer<LogoutReply, Labeled> consumer) {
        deliver(clear(), consumer);
    }

    @Override
    public SingleSource<PositionRecord> addOrder(TradeDetail detail) {
        // The sync forms return the thunk Single from the matching request function. Each Async
        // form passes that Single to deliver().
        return fetchRequest.apply(detail);
    }

    @Override
    public void addOrderAsync(TradeDetail detail, BiConsumer<PositionRecord, Labeled> consumer) {
        deliver(addOrder(detail), consumer);
    }

    @Override
    public SingleSource<PositionRecord> editOrder(TradeItem item) {
        return fetchOrders.apply(item);
    }

    @Override
    public void editOrderAsync(TradeItem item, BiConsumer<PositionRecord, Labeled> consumer) {
        deliver(editOrder(item), consumer);
    }

    @Override
    public SingleSource<ItemResult> cancelOrder(CommentedItem item) {
        return fetchTrades.apply(item);
    }

    @Override
    public void cancelOrderAsync(CommentedItem item, BiConsumer<ItemResult, Labeled> consumer) {
        deliver(cancelOrder(item), consumer);
    }

    @Override
    public SingleSource<PriceSnapshot> addDeal(TradeRecord record) {
        // Dispatches the create-deal thunk through fetchQuotes.
        return fetchQuotes.apply(record);
    }

    @Override
    public void addDealAsync(TradeRecord record, BiConsumer<PriceSnapshot, Labeled> consumer) {
        deliver(addDeal(record), consumer);
    }

    @Override
    public SingleSource<MarkerC> editDealOCOPair(TradeSummary summary) {
        // Dispatches the edit-deal-OCO-pair thunk through fetchPositions.
        return fetchPositions.apply(summary);
    }

    @Override
    public void editDealOCOPairAsync(TradeSummary summary, BiConsumer<MarkerC, Labeled> consumer) {
        deliver(editDealOCOPair(summary), consumer);
    }

    @Override
    public SingleSource<LineItem> liquidate(OrderSummary summary) {
        // Dispatches the liquidate thunk through fetchAccount.
        return fetchAccount.apply(summary);
    }

    @Override
    public void liquidateAsync(OrderSummary summary, BiConsumer<LineItem, Labeled> consumer) {
        deliver(liquidate(summary), consumer);
    }

    @Override
    public SingleSource<ItemListHolder> liquidateMultiple(TradeOrder order) {
        // Dispatches the liquidate-multiple thunk through fetchContracts.
        return fetchContracts.apply(order);
    }

    @Override
    public void liquidateMultipleAsync(TradeOrder order, BiConsumer<ItemListHolder, Labeled> consumer) {
        deliver(liquidateMultiple(order), consumer);
    }

    @Override
    public void getClosePositionsAsync(LocalDate from, LocalDate to, BiConsumer<List<ScheduledEvent>, Labeled> consumer) {
        // Reports the liquidation history for the date range through deliver().
        deliver(getClosePositions(from, to), consumer);
    }

    @Override
    public SingleSource<List<ExecutionRecord>> getExecutedOrders(LocalDate from, LocalDate to) {
        // The executed history request takes the dates as start and end date. The result comes as
        // a fresh list through fetchMarketData.
        return fetchMarketData.apply(ExecutedOrderHistoryRequestImpl.builder().startDate(from).endDate(to).build());
    }

    @Override
    public SingleSource<ThunkResult> changePassword(NamedPair pair) {
        // Dispatches the password thunk through fetchInstruments.
        return fetchInstruments.apply(pair);
    }

    @Override
    public void changePasswordAsync(NamedPair pair, BiConsumer<ThunkResult, Labeled> consumer) {
        deliver(changePassword(pair), consumer);
    }

    /**
     * Subscribes once and calls the consumer exactly once per outcome: with the value and null on
     * success, or with null and an ErrorImpl on failure. An ApiException gives its status code and
     * message, and any other error gives its class name and message.
     */
    private <T> void deliver(SingleSource<T> source, BiConsumer<T, Labeled> consumer) {
        source.subscribe(new DisposableSingleObserver<T>() {
            @Override
            public void onError(@NonNull Throwable e) {
                if (e == null) {
                    throw new NullPointerException("e is marked non-null but is null");
                }
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    consumer.accept(null, new ErrorImpl(apiException.getStatusCode(), apiException.getMessage()));
                } else {
                    consumer.accept(null, new ErrorImpl(e.getClass().getName(), e.getMessage()));
                }
            }

            @Override
            public void onSuccess(@NonNull T o) {
                if (o == null) {
                    throw new NullPointerException("reply is marked non-null but is null");
                }
                consumer.accept(o, null);
            }
        });
    }

    /**
     * Returns -1 and leaves the reference unchanged when no price exists for the code. Otherwise
     * it stores the entry and returns 0.
     */
    @Override
    public int findTradeById(String code, AtomicReference<TagRecord> reference) {
        TagRecord tagRecord = findContract(code);
        if (tagRecord == null) {
            return -1;
        }
        reference.set(tagRecord);
        return 0;
    }

    /**
     * Computes profit and value from the position's delegate and the current account and market
     * state. Any exception, including a failed cast for another PositionBase type, is swallowed
     * and leaves the position unchanged.
     */
    @Override
    public void enrichOrder(PositionBase position) {
        try {
            PositionMetricsCalculator.Metrics metrics = PositionMetricsCalculator.calculate((Position) ((OpenPositionImpl) position).getDelegate(),
                    this.serviceLoader.getState().getAccountState(), this.serviceLoader.getState().getMarket());
            position.setFloating(metrics.getProfit());
            position.setRevalueRate(metrics.getValue());
        } catch (Exception e) {
        }
    }

    @Override
    public void fillAccountSummary(OrderSettings settings) {
        // When no summary can be computed, the settings are left untouched.
        PositionCalculator.PositionSummary2 summary = PositionCalculator.calculateSummary(this.serviceLoader.getState());
        if (summary == null) {
            return;
        }
        // The limits are checked in order C, D, E, and the first that holds decides: 3, 2 or 1,
        // else 0. A summary below limits D and E but not C gives 2.
        Supplier supplier = () -> {
            if (summary.isBelowLimitC()) {
                return 3;
            }
            if (summary.isBelowLimitD()) {
                return 2;
            }
            if (summary.isBelowLimitE()) {
                return 1;
            }
            return 0;
        };
        settings.setFreeMargin(summary.netValue());
        settings.setEquity(summary.grossValue());
        settings.setFloatingPNL(summary.accumulatedM());
        settings.setMarginRatio(summary.ratio());
        settings.setMarginState((Integer) supplier.get());
    }

    @Override
    public String subscribePriceUpdates(Consumer<TagListHolder> consumer) {
        // Same key scheme as subscribeUpdates, but for PriceEvents and stored in
        // subscriptionsByKey.
        String key = UUID.randomUUID().toString();
        execute(() -> {
            Disposable disposable = priceUpdates().subscribe(consumer::accept);
            subscriptionsByKey.put(key, disposable);
        });
        return key;
    }

    @Override
    public void subscribeToUpdates(String key, Consumer<Boolean> consumer) {
        // Removes and disposes the price-update subscription stored under the key. The consumer
        // gets true only if one was still active, and false otherwise.
        execute(() -> {
            Disposable disposable = subscriptionsByKey.remove(key);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                consumer.accept(true);
            } else {
                consumer.accept(false);
            }
        });
    }

    @Override
    public void subscribeUpdatesTo(Subscriber<ClientUpdate> subscriber) {
        // Subscribes directly to the merged update stream without storing a key.
        updates.subscribe(subscriber);
    }
}
