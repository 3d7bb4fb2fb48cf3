/*
 * Runs a trading session on one Netty event loop: the constructor wires a state store fed by a
 * command stream and by a price service that reacts to the store's own actions and to each newly
 * published connection. requestQuote opens a TLS connection through PriceClient and hands its
 * market events to a StreamCollector, which, once the full login batch arrives, sends it as a
 * command, publishes the connection and completes the quote. Queries read the store's latest
 * ContractState, while event and price subscriptions are kept in maps under random ids and are
 * added and removed on the event loop.
 */
package app.trade;

import app.client.trade.LoginEvent;
import app.client.trade.LogoutEvent;
import app.model.Labeled;
import app.model.ProductInfo;
import app.model.SessionEvent;
import app.model.SessionInfo;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.account.Contract;
import app.account.ContractInfo;
import app.account.ContractState;
import app.stream.event.MarketEvent;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.stream.update.Action;
import app.stream.update.PriceUpdate;
import app.stream.update.Reducer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.reactivestreams.Processor;
import org.reactivestreams.Subscriber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TradingClient2 implements TradeSession {
    private static final Logger LOG = LoggerFactory.getLogger(TradingClient2.class);

    /**
     * Holds the latest connection; as a BehaviorProcessor it replays it to late subscribers, and
     * each new one drives the login and logout events and the price service input.
     */
    final BehaviorProcessor<Processor<MarketEvent, MarketEvent>> connections;
    /**
     * Actions merged into the store; a PublishProcessor keeps no history, so an action reaches the
     * store only after the merge has subscribed.
     */
    final PublishProcessor<Action<?>> commands;

    /**
     * Set by requestQuote to the newest connection; read by StreamCollector when it publishes it
     * and by the supplier handed to TradingClient3.
     */
    Processor<MarketEvent, MarketEvent> connection;

    /**
     * Disposables keyed by the ids returned from subscribePriceUpdates and subscribeEvents;
     * entries are added and removed inside tasks run on the event loop.
     */
    private final ConcurrentHashMap<String, Disposable> priceSubscriptions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Disposable> eventSubscriptions = new ConcurrentHashMap<>();

    private final PriceClientConfig config;
    private final SslContext sslContext;
    private final EventLoopGroup eventLoop;
    private final Scheduler scheduler;
    private final Function<IntPair<Contract, ContractInfo>, ProductInfo> requestMapper;
    private final Function<IntPair<SortedMap<String, Contract>, SortedMap<String, ContractInfo>>, List<ProductInfo>> responseMapper;
    private final StoreSubscriber<ContractState> eventStream;

    /**
     * Login and logout events across all connections; each subscription to it subscribes again to
     * the connection processors.
     */
    private final Flowable<SessionEvent> events;

    private TradingClient2(PriceClientConfig config, SslContext sslContext) {
        connections = BehaviorProcessor.create();
        commands = PublishProcessor.create();

        this.config = config;
        this.sslContext = sslContext;
        // A self-created single-thread group is owned by this client and shut down in close; a
        // supplied group is left running.
        if (config.getEventLoopGroup() == null) {
            eventLoop = new NioEventLoopGroup(1);
        } else {
            eventLoop = config.getEventLoopGroup();
        }
        // Rx work scheduled here runs on the same threads as the Netty channel I/O.
        scheduler = Schedulers.from(eventLoop);

        // Cached per contract and info pair: at most 99999 entries, each dropped 30 seconds after
        // it is written.
        requestMapper = config
                .getCacheProvider()
                .decorate(
                        pair -> {
                            return ContractSetting.builder().partial(pair.first).spreadPartial(pair.second).build();
                        },
                        CacheConfig.builder()
                                .setMaximumSize(99999)
                                .setExpireAfterWrite(Duration.ofSeconds(30))
                                .build());
        // A one-entry cache, with no expiry, holding the product list for the most recent pair of
        // contract and info maps.
        responseMapper = config
                .getCacheProvider()
                .decorate(b -> {
                    return ((SortedMap<String, Contract>) b.first)
                            .values()
                            .stream()
                            .map(c -> {
                                // Null when the info map has no entry for the contract code; the
                                // pair is still mapped with it.
                                ContractInfo info = ((SortedMap<String, ContractInfo>) b.second).get(c.getContractCode());
                                return (ProductInfo) requestMapper.apply(IntPair.of(c, info));
                            })
                            .collect(Collectors.toList());
                },
                CacheConfig.builder().setMaximumSize(1).build()
        );
        // Reducer list for the store; the price service is its only entry.
        List subs = new ArrayList<>();
        BehaviorProcessor<StoreSubscriber.StateUpdate<ContractState>> sink = BehaviorProcessor.create();
        PriceService priceService = new PriceService(
                Flowable.never(),
                connections.observeOn(scheduler),
                scheduler,
                config.getNumberOfPrice());
        subs.add((StoreSubscriber.Reducer<ContractState>) () -> asSource(priceService));

        // Starts from a ContractState built with no fields set.
        eventStream = new StoreSubscriber<ContractState>(ContractState.builder().build(), subs, sink);

        // Feeds the store from two sources, the command processor and the outputs the price
        // service builds from the store's own action stream, so store actions flow back through
        // the price service into the store. The create emitter never completes, so the merged
        // stream stays open.
        Flowable
                .merge(
                        (Flowable) Flowable
                                .create(emitter -> {
                                            emitter.onNext(commands);
                                            emitter.onNext(priceService
                                                    .buildOutputs(
                                                            eventStream
                                                                    .getProcessor()
                                                                    .map(StoreSubscriber.StateUpdate::getAction)
                                                                    .publish()
                                                    ));
                                        },
                                        BackpressureStrategy.BUFFER))
                .subscribeOn(scheduler)
                .subscribe(eventStream);

        // For each connection, emit a LoginEvent at once and a LogoutEvent when that
        // connection's stream ends. onErrorComplete makes an error end it the same way as
        // completion.
        events = Flowable
                .mergeArray(
                        connections
                                .flatMapSingle(
                            c -> Single.just(
                                    (SessionEvent) new LoginEvent()
                            )
                                ).cast(SessionEvent.class),
                        connections
                                .flatMapSingle(
                                        signup -> Flowable
                                                .fromPublisher(signup)
                                                .ignoreElements()
                                                .onErrorComplete()
                                                .andThen(
                                                        Single
                                                                .just((SessionEvent) new LogoutEvent())
                                                ))
                                .cast(SessionEvent.class)
                )
                .subscribeOn(scheduler);
    }

    /**
     * Returns the service typed as a Reducer so the reducer-list lambda can hand it back;
     * PriceService is used here as that type.
     */
    static Reducer asSource(PriceService service) {
        return service;
    }

    /**
     * Each call builds a new chain. The cast assumes every "PriceUpdate" action carries a
     * PriceUpdate.Payload.
     */
    private Flowable<PriceEvent> priceUpdates() {
        // A null action type fails the equals check and is skipped rather than throwing.
        return eventStream
                .getProcessor()
                .filter(se -> Objects.equals(se.getAction().getType(), "PriceUpdate"))
                .map(se -> {
                    PriceUpdate.Payload payload = ((PriceUpdate.Payload) se.getAction().getPayload());
                    // Only the contract codes travel in the event; current prices are read through
                    // getPriceInfo.
                    return new PriceEvent(payload.getContractCodes());
                }).subscribeOn(scheduler);
    }

    /**
     * A no-op until a StreamCollector sees a full login batch and replaces it with one that
     * completes that request's market event processor.
     */
    Runnable onCloseHook = () -> {};

    @Override
    public void close() throws Exception {
        // Completes the current market event processor, if a batch was collected, before any
        // shutdown.
        onCloseHook.run();
        if (config.getEventLoopGroup() == null) {
            eventLoop.shutdownGracefully();
            // Waits at most 10 seconds; a timeout is only logged, and close still returns
            // normally.
            if (!eventLoop.awaitTermination(10, TimeUnit.SECONDS)) {
                LOG.error("cannot shutdown client");
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        // A null command is dropped without error.
        if (command != null) {
            eventLoop.execute(command);
        }
    }

    @Override
    public SingleSource<SessionInfo> getAccountInfo() {
        return Single
                .<SessionInfo>create(emitter -> {
                    // The holder wraps this client and is created on the scheduler at subscribe
                    // time, once per subscriber.
                    emitter.onSuccess(new SourceHolder(this));
                })
                .subscribeOn(scheduler);
    }

    @Override
    public List<ProductInfo> getContractList() {
        // Both maps come from the store's current state; the result goes through the one-entry
        // cache keyed by that pair.
        return responseMapper.apply(
                IntPair.of(
        ((ContractState) eventStream.getProcessor().getValue().getState()).getContracts(),
                ((ContractState) eventStream.getProcessor().getValue().getState()).getContractInfos()));
    }

    @Override
    public TagRecord getPriceInfo(String contractCode) {
        // Null when no record has this contract code.
        return ((ContractState)eventStream.getProcessor().getValue().getState()).getPrices().get(contractCode);
    }

    /**
     * Checks and resolves the host like connect, then wraps a new client in TradingClient3 with a
     * supplier that reads the connection field at call time, so it sees connections made later by
     * requestQuote.
     */
    public static ServiceContract createSession(PriceClientConfig config) throws Exception {
        SslContextBuilder builder = SslContextBuilder
                .forClient();
        // Without a trust manager factory, the builder keeps its default trust managers.
        if (config.getTrustManagerFactory() != null) {
            builder.trustManager(config.getTrustManagerFactory());
        }
        // A missing host fails with a plain Exception before any lookup.
        if (config.getHost() == null) {
            throw new Exception();
        }
        // The lookup runs inside the log call, so an unresolvable host aborts creation with
        // UnknownHostException.
        LOG.info("address {}", InetAddress.getByName(config.getHost()));
        SslContext sslContext = builder.build();
        TradingClient2 client = new TradingClient2(config, sslContext);
        return new TradingClient3(client, config, sslContext, () -> client.connection);
    }

    @Override
    public SingleSource<String> requestQuote(java.util.List<String> tradableContracts) {
        return
        Single.<String>create(emitter -> {
            // Runs the previous request's hook first, completing its market event processor when a
            // batch had been collected.
            onCloseHook.run();
            Bootstrap bootstrap = new Bootstrap();
            bootstrap
                    .channelFactory((ChannelFactory<Channel>) () -> {
                        // The cast means a factory returning a non-socket channel fails with
                        // ClassCastException when the channel is created.
                        return (SocketChannel) config.getChannelFactory().get();
                    })
                    .group(eventLoop)
                    .remoteAddress(config.getHost(), config.getPort());
            PublishProcessor<MarketEvent> marketEvents = PublishProcessor.create();
            // both text transforms copy all readable bytes unchanged
            (connection =
                    PriceClient
                            .connect(
                                    PriceClient.Config.builder()
                                            .bootstrap(bootstrap)
                                            .sslContext(sslContext)
                                            .host(config.getHost())
                                            .port(config.getPort())
                                            .textEncrypt((ByteWriter) (bb, in) -> {
                                                // writeBytes with a length advances the reader index
                                                // of in, so the source is fully consumed; for 12
                                                // readable bytes, 12 are written and 12 is returned.
                                                int messageSize = in.readableBytes();
                                                bb.writeBytes(in, messageSize);
                                                return messageSize;
                                            })
                                            .textDecrypt((ByteReader) (bb, in) -> {
                                                int messageSize = in.readableBytes();
                                                bb.writeBytes(in, messageSize);
                                                return messageSize;
                                            })
                                            .contractSet(Collections.emptySet())
                                            .encrypted(true)
                                            .guest(config.getGuestLoginSecret())
                                            .tradableContracts(tradableContracts)
                                            .build()
                            ))
                            .subscribe(marketEvents);
            // The collector gets the processor, to complete it on a later close, and the emitter,
            // to settle this Single; onBackpressureBuffer buffers without bound between the hot
            // processor and the collector.
            marketEvents
                    .onBackpressureBuffer()
                    .subscribeOn(scheduler)
                    .subscribe(new StreamCollector(this, marketEvents, emitter));
        })
                .subscribeOn(scheduler);
    }

    /**
     * Same checks and TLS setup as createSession, returning the bare client without the
     * TradingClient3 wrapper.
     */
    public static TradeSession connect(PriceClientConfig config) throws Exception {
        SslContextBuilder builder = SslContextBuilder
                .forClient();
        if (config.getTrustManagerFactory() != null) {
            builder.trustManager(config.getTrustManagerFactory());
        }
        if (config.getHost() == null) {
            throw new Exception();
        }
        LOG.info("address {}", InetAddress.getByName(config.getHost()));
        SslContext sslContext = builder.build();
        return new TradingClient2(config, sslContext);
    }

    @Override
    public void requestQuote(List<String> tradableContracts, BiConsumer<String, Labeled> cartesianProductDispatcher) {
        // On success the callback gets the string from the collector and a null error; on failure
        // a null value and the mapped error.
        dispatch(requestQuote(tradableContracts), cartesianProductDispatcher);
    }

    @Override
    public void subscribePositions(Subscriber<TagListHolder> callback) {
        // Unlike subscribePriceUpdates, the subscription is not recorded under an id; the
        // Subscriber cancels it itself.
        priceUpdates().subscribe(callback);
    }

    /**
     * Turns a Single into a callback pair where exactly one side is non-null: the value on
     * success, an ErrorImpl on failure.
     */
    private <T> void dispatch(SingleSource<T> tradingClient2Single, BiConsumer<T, Labeled> callback) {
        tradingClient2Single.subscribe(new DisposableSingleObserver<T>() {
            @Override
            public void onError(@NonNull Throwable e) {
                // An ApiException keeps its status code as the code; any other error uses its
                // class name, with a message that may be null.
                if (e instanceof ApiException) {
                    callback.accept(null, new ErrorImpl(((ApiException) e).getStatusCode(), ((ApiException) e).getMessage()));
                } else {
                    callback.accept(null, new ErrorImpl(e.getClass().getName(), e.getMessage()));
                }
            }

            @Override
            public void onSuccess(@NonNull T PriceLevel) {
                callback.accept(PriceLevel, null);
            }
        });
    }

    @Override
    public String subscribeEvents(Consumer<SessionEvent> callback) {
        // The id is returned before the registering task runs; with the default single-thread
        // loop, an unsubscribe for this id is queued behind it and so finds the entry.
        String id = UUID.randomUUID().toString();
        execute(() -> {
            Disposable subscription = events.subscribe(callback::accept);
            eventSubscriptions.put(id, subscription);
        });
        return id;
    }

    @Override
    public void unsubscribeEvents(String s, Consumer<Boolean> errorCallback) {
        execute(() -> {
            // An unknown id or an already disposed subscription reports false; the entry is
            // removed in either case.
            Disposable p = eventSubscriptions.remove(s);
            if (p != null && !p.isDisposed()) {
                p.dispose();
                errorCallback.accept(true);
            } else {
                errorCallback.accept(false);
            }
        });
    }

    @Override
    public void getAccountInfo(BiConsumer<SessionInfo, Labeled> callback) {
        dispatch(getAccountInfo(), callback);
    }

    /**
     * Returns 0 and fills record when a price exists; returns -1 and leaves record unchanged
     * otherwise.
     */
    @Override
    public int getPriceInfoInto(String contractCode, AtomicReference<TagRecord> record) {
        TagRecord result = getPriceInfo(contractCode);

        if (result == null) {
            return -1;
        }
        record.set(result);
        return 0;
    }

    @Override
    public String subscribePriceUpdates(Consumer<TagListHolder> errorCallback) {
        String id = UUID.randomUUID().toString();
        execute(() -> {
            // Each subscription builds its own price chain; PriceEvent is delivered as a
            // TagListHolder.
            Disposable subscription = priceUpdates().subscribe(errorCallback::accept);
            priceSubscriptions.put(id, subscription);
        });
        return id;
    }

    @Override
    public void unsubscribePriceUpdates(String ref, Consumer<Boolean> errorCallback) {
        execute(() -> {
            Disposable p = priceSubscriptions.remove(ref);
            if (p != null && !p.isDisposed()) {
                p.dispose();
                errorCallback.accept(true);
            } else {
                errorCallback.accept(false);
            }
        });
    }

    @Override
    public void subscribeOrders(Subscriber<SessionEvent> callback) {
        // Subscribes the caller directly to the login and logout events, with no id tracking.
        events.subscribe(callback);
    }
}
