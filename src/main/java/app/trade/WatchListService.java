/*
 * Turns market events from each message processor into watch-list actions and folds those actions
 * into a WatchListRepository state. buildOutputs merges four filtered streams per processor, keyed
 * on message group 18 and types 1 to 4, with outputProcessor, which carries price agent
 * subscription results. A type 3 event also starts handleContractUpdate, which sends a request on
 * the latest contractSubject processor and matches the reply by pid. latestRequestId lets only the
 * newest successful reply through. reduce replaces the matching list in the state, and updateCall
 * sends a watch-list change and waits for its reply.
 */
package app.trade;

import app.account.AccountLogin;
import app.account.PortfolioSnapshot;
import app.account.WatchListRepository;
import app.model.Labeled;
import app.model.NameListHolder;
import app.model.OperationResult;
import app.stream.update.Action;
import app.stream.update.AsyncThunk;
import app.stream.update.ClientEvent;
import app.stream.update.Reducer;
import app.stream.update.StreamProcessor;
import app.stream.update.WatchListContractSubUpdate;
import app.stream.update.WatchListMarketRecommandUpdate;
import app.stream.update.WatchListSettingUpdate;
import app.stream.update.WatchListUpdate;
import app.stream.event.MarketEvent;


import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchListService implements Reducer<WatchListRepository>, StreamProcessor {
    private static final Logger logger = LoggerFactory.getLogger(WatchListService.class);
    /**
     * reduce starts from this builder-made repository when it is handed a null state.
     */
    private final WatchListRepository defaultState = WatchListRepository.builder().build();
    /**
     * Each emitted processor is used both ways: requests are written with onNext, and replies are
     * read by subscribing to it.
     */
    private final Flowable<Processor<MarketEvent, MarketEvent>> messages;
    /**
     * As a BehaviorProcessor it replays the most recently emitted processor, so firstOrError in
     * handleContractUpdate gets the current one without waiting for a new emission.
     */
    private final BehaviorProcessor<Processor<MarketEvent, MarketEvent>> contractSubject;
    /**
     * Receives the price agent results that handleContractUpdate produces asynchronously. It is
     * merged into buildOutputs, and as a PublishProcessor it drops results emitted while nothing
     * is subscribed.
     */
    private final FlowableProcessor<Action<?>> outputProcessor;
    /**
     * Holds the id of the newest outstanding contract request, or 0 once a result for it has been
     * emitted. nextRequestId never returns 0, so 0 never matches a live request.
     */
    private final AtomicLong latestRequestId;

    private final AsyncThunk<NameListHolder, OperationResult, ?> updateCall;

    public WatchListService(Flowable<Processor<MarketEvent, MarketEvent>> messages,
            Supplier<PortfolioSnapshot> portfolio,
            BehaviorProcessor<Processor<MarketEvent, MarketEvent>> contractSubject) {
        this.messages = messages;
        this.contractSubject = contractSubject;
        this.outputProcessor = PublishProcessor.create();
        this.latestRequestId = new AtomicLong(0L);
        // Takes the first processor from messages and sends a group 2 type 104 request carrying
        // the pid, the account id and the comma-joined watch list. It then waits up to 30 seconds
        // for a group 18 type 2 reply with the same pid.
        this.updateCall = new AsyncThunk<>("WatchListService/updateWatchList", (r, p) ->
                messages.firstOrError().flatMap(pair -> {
                    final AccountLogin accountLogin = portfolio.get().getAccountState().getLogin();
                    //Send watch list update request and wait for the reply with the same pid
                    final String pid = p.getRequestId();
                    final MarketEvent request = new MarketEvent(2, 104);
                    request.put("pid", pid);
                    request.put("acc", accountLogin.getMyid());
                    // A null watch list is sent as an empty string. A list of [A, B] is sent as
                    // A,B.
                    request.put("list", r.getWatchList() != null ? String.join(",", r.getWatchList()) : "");
                    pair.onNext(request);
                    // The pid filter drops replies to other requests. If none matches within 30
                    // seconds, the Single fails with a timeout error.
                    return Flowable.fromPublisher(pair).filter(m -> m.getMessageGroup() == 18 &&
                            m.getMessageType() == 2
                    ).filter(m -> Objects.equals(m.get("pid"), pid))
                            .timeout(30, TimeUnit.SECONDS).firstOrError();
                }).map(m -> {
                    // Any status other than success, including a missing one, gives success false.
                    final String status = m.get("status");
                    return UpdateWatchListRequestReplyImpl.builder().setSuccess("success".equals(status)).build();
                })
        );
    }

    /**
     * Splits the myList field on commas. A missing or empty field gives an empty list, and A,B,
     * gives [A, B], because String.split drops trailing empty strings.
     */
    public static List<String> parseMyList(final MarketEvent msg) {
        return Optional.ofNullable(msg.get("myList")).filter(s -> !s.isEmpty())
                .map(s -> io.vavr.collection.List.of(s.split(",")).asJava())
                .orElse(Collections.emptyList());
    }

    /**
     * Same splitting as parseMyList, applied to the list field.
     */
    public static List<String> parseWatchList(final MarketEvent msg) {
        return Optional.ofNullable(msg.get("list")).filter(s -> !s.isEmpty())
                .map(s -> io.vavr.collection.List.of(s.split(",")).asJava())
                .orElse(Collections.emptyList());
    }

    /**
     * Same splitting as parseMyList, applied to the list field.
     */
    public static List<String> parseContractList(final MarketEvent msg) {
        return Optional.ofNullable(msg.get("list")).filter(s -> !s.isEmpty())
                .map(s -> io.vavr.collection.List.of(s.split(",")).asJava())
                .orElse(Collections.emptyList());
    }

    /**
     * Forwards a type 3 subscription event to the price agent as a group 1 type 8 request with the
     * event's list and a fresh random pid. It listens for the group 1 type 3 reply carrying that
     * pid.
     */
    private void handleContractUpdate(MarketEvent subMsg) {
        //Contract Subscription update
        final long requestId = nextRequestId();
        final MarketEvent request = new MarketEvent(1, 8);
        request.put("contracts", subMsg.get("list"));
        request.put("pid", String.valueOf(requestId));

        // If contractSubject errors or completes empty, onErrorComplete ends quietly and no
        // request is sent.
        contractSubject.firstOrError().onErrorComplete().subscribe(c -> {
            // Marks this request as the newest, so an earlier request still waiting is treated as
            // stale when its reply arrives.
            latestRequestId.set(requestId);
            final List<String> contracts = parseContracts(subMsg);
            Flowable.fromPublisher(c)
                    .filter(m -> m.getMessageGroup() == 1 && m.getMessageType() == 3)
                    .filter(m -> Objects.equals(m.get("pid"), String.valueOf(requestId)))
                    .timeout(30, TimeUnit.SECONDS)
                    .firstOrError()
                    .onErrorComplete(e -> {
                        // On an error or a timeout, the error update is emitted only if this
                        // request is still the newest. The compareAndSet also resets the id to 0.
                        if (latestRequestId.compareAndSet(requestId, 0L)) {
                            //Fail because of error or timeout
                            logger.error("error in handling contract update in price agent", e);
                            final Labeled error1 = new ErrorImpl(ErrorCode.INVALID_PRICE_AGENT_SUBSCRIPTION.toString(),
                                    e.getStackTrace()[0].toString());
                            WatchListContractSubUpdate subUpdate = WatchListContractSubUpdate.builder()
                                    .setContractSubs(contracts)
                                    .setPriceAgentSubsCompleted(true).setError(error1)
                                    .build();
                            outputProcessor.onNext(subUpdate);
                        } else {
                            logger.warn("skip handling old contract update in price agent");
                        }
                        // Returning true turns every error into completion, so the subscribe below
                        // only ever receives a reply.
                        return true;
                    }).subscribe(msg1 -> {
                        final Labeled error2;
                        // A missing state also counts as failure, and the reply's comment becomes
                        // the error text.
                        if (!"success".equals(msg1.get("state"))) {
                            String comment = msg1.get("comment");
                            error2 = new ErrorImpl(ErrorCode.INVALID_PRICE_AGENT_SUBSCRIPTION.toString(), comment);
                        } else {
                            error2 = null;
                        }
                        WatchListContractSubUpdate rawUpdate = WatchListContractSubUpdate.builder()
                                .setPayload(msg1)
                                .setContractSubs(contracts)
                                .setPriceAgentSubsCompleted(true)
                                .setSuccess(Objects.isNull(error2))
                                .setError(error2).build();
                        //Filter stale update for successful update to prevent race condition
                        //Failed updates always pass
                        if (!Objects.isNull(error2) || latestRequestId.compareAndSet(requestId, 0L)) {
                            outputProcessor.onNext(rawUpdate);
                        }
                    });
            // Sent only after the reply listener above is subscribed, so an immediate reply still
            // reaches it.
            c.onNext(request);
        });
    }

    /**
     * Draws random ids until one is non-zero, because 0 in latestRequestId means no request is
     * outstanding.
     */
    private long nextRequestId() {
        long r;
        do {
            r = ThreadLocalRandom.current().nextLong();
        } while (r == 0L);
        return r;
    }

    @Override
    public WatchListRepository reduce(WatchListRepository state, Action<?> action) {
        // A null state, as on the first reduction, starts from defaultState.
        if (state == null) {
            state = defaultState;
        }
        switch (action.getType()) {
            case "WatchListSettingUpdate": {
                MarketEvent msg = (MarketEvent) action.getPayload();
                return state.toBuilder().watchList(parseMyList(msg)).build();
            }
            case "WatchListUpdate": {
                MarketEvent msg = (MarketEvent) action.getPayload();
                return state.toBuilder().watchList(parseWatchList(msg)).build();
            }
            // A payload that is missing or has no list field leaves the state unchanged. An empty
            // list is stored only when list is present but empty.
            case "WatchListContractSubUpdate": {
                MarketEvent msg = (MarketEvent) action.getPayload();
                if (msg != null && msg.get("list") != null) {
                    return state.toBuilder().contractSubscription(parseContracts(msg)).build();
                }
                return state;
            }
            case "WatchListMarketRecommandUpdate": {
                MarketEvent msg = (MarketEvent) action.getPayload();
                return state.toBuilder().marketRecommendContracts(parseContractList(msg)).build();
            }
            // Seeds the recommended contracts from the first group 18 type 4 event in the login
            // response. That is the same kind of event buildOutputs maps to
            // WatchListMarketRecommandUpdate.
            case "LoginResponse": {
                ClientEvent.LoginResponse messages = (ClientEvent.LoginResponse) action.getPayload();
                final Optional<MarketEvent> opt = messages.getEvents().stream().filter(m ->
                        m.getMessageGroup() == 18 &&
                                m.getMessageType() == 4)
                        .findFirst();
                if (opt.isPresent()) {
                    MarketEvent response = opt.get();
                    return state.toBuilder().marketRecommendContracts(parseContractList(response)).build();
                }
                return state;
            }
            default:
                return state;
        }
    }

    /**
     * Same splitting as parseMyList, applied to the list field. A list of X,Y gives [X, Y].
     */
    public static List<String> parseContracts(final MarketEvent msg) {
        return Optional.ofNullable(msg.get("list")).filter(s -> !s.isEmpty())
                .map(s -> io.vavr.collection.List.of(s.split(",")).asJava())
                .orElse(Collections.emptyList());
    }

    @Override
    public Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> input) {
        return Flowable.mergeArray(
                //Setting Update
                messages.flatMap(c -> Flowable.fromPublisher(c)
                        .filter(m -> m.getMessageGroup() == 18 &&
                                m.getMessageType() == 1)
                        .map(m -> WatchListSettingUpdate.builder().setPayload(m).build())
                ),
                //Watch list update
                messages.flatMap(c -> Flowable.fromPublisher(c)
                        .filter(m -> m.getMessageGroup() == 18 &&
                                m.getMessageType() == 2 &&
                                "success".equals(m.get("status")))
                        .map(m -> WatchListUpdate.builder().setPayload(m).build())
                ),
                //Contract Subscription update
                messages.flatMap(c -> Flowable.fromPublisher(c)
                        .filter(m -> m.getMessageGroup() == 18 &&
                                m.getMessageType() == 3)
                        .doOnNext(this::handleContractUpdate)
                        .map(m -> {
                            // This update marks only the fx server side complete. The price agent
                            // side arrives later through outputProcessor, once
                            // handleContractUpdate gets its reply.
                            final List<String> contracts = parseContracts(m);
                            return WatchListContractSubUpdate.builder().setPayload(m).setContractSubs(contracts).setFxServerSubsCompleted(true).build();
                        })
                ),
                //Market recommend list
                messages.flatMap(c -> Flowable.fromPublisher(c)
                        .filter(m -> m.getMessageGroup() == 18 &&
                                m.getMessageType() == 4)
                        .map(m -> WatchListMarketRecommandUpdate.builder().setPayload(m).build())
                ),
                //Price agent subscription results
                outputProcessor);
    }

    /**
     * Exposes the thunk built in the constructor so callers can dispatch watch-list changes and
     * observe their OperationResult.
     */
    public AsyncThunk<NameListHolder, OperationResult, ?> getUpdateCall() {
        return updateCall;
    }
}
