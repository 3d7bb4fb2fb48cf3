/*
 * Maintains an immutable per-contract market state by folding actions through reduce. The state
 * holds contract settings, spread and lot info, and prices. buildOutputs turns raw group-7 events
 * from two sources of connections into ContractSetting, SpreadUpdate and batched PriceUpdate
 * actions. A LoginResponse replays its bundled events through the same reduce cases in a fixed
 * order: settings, then spreads, then prices. Static helpers copy indexed event keys such as mkt1,
 * bid1 or name2 into builders, and two static HTTP helpers send GET requests and report a parsed
 * reply or an error to a callback.
 */
package app.trade;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;

import app.account.Contract;
import app.account.ContractInfo;
import app.account.ContractPrice;
import app.account.ContractState;
import reactor.netty.http.client.HttpClient;
import app.stream.event.MarketEvent;
import app.model.OrderRef;
import app.model.KeyedItem;
import app.model.Labeled;
import app.model.OrderListHolder;
import app.model.StringListHolder;
import app.model.TagDetail;
import app.model.TagDetailListHolder;
import app.protocol.Formats;
import app.protocol.IntPair;
import app.stream.update.Action;
import app.stream.update.ClientEvent;
import app.stream.update.ContractSetting;
import app.stream.update.PriceUpdate;
import app.stream.update.Reducer;
import app.stream.update.SpreadUpdate;
import app.stream.update.StreamProcessor;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpStatusClass;
import io.netty.util.CharsetUtil;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient.ResponseReceiver;
import reactor.netty.http.client.HttpClientResponse;
import reactor.netty.ByteBufMono;

/**
 * reduce copies each map it changes into a new TreeMap and builds a new state from it, rather than
 * writing into the maps of the incoming state.
 */
public class PriceService implements Reducer<ContractState>, StreamProcessor {
    private static final Logger log = LoggerFactory.getLogger("PriceService");
    /**
     * Empty state built once per service and substituted whenever reduce receives a null state.
     */
    private final ContractState defaultState = ContractState.builder().build();
    /**
     * Emits connection processors; buildOutputs subscribes to each one and turns its type-1,
     * type-3 and type-4 events into actions.
     */
    private final Flowable<Processor<MarketEvent, MarketEvent>> primarySource;
    /**
     * Connections from this source yield contract setting and price actions only; group-7 type-3
     * events arriving here produce no action.
     */
    private final Flowable<Processor<MarketEvent, MarketEvent>> secondarySource;
    /**
     * Drives the 200 ms timer of the price batching in buildOutputs.
     */
    private final Scheduler scheduler;
    /**
     * Counter supplied by the caller; buildOutputs adds the size of each emitted price batch, so
     * it holds a running total of batched type-4 events and is not reset here.
     */
    private final AtomicLong bufferedCount;

    /**
     * Only stores the references; nothing is subscribed until the Flowable returned by
     * buildOutputs is subscribed.
     */
    public PriceService(Flowable<Processor<MarketEvent, MarketEvent>> primarySource, Flowable<Processor<MarketEvent, MarketEvent>> secondarySource, Scheduler scheduler, AtomicLong bufferedCount) {
        this.primarySource = primarySource;
        this.secondarySource = secondarySource;
        this.scheduler = scheduler;
        this.bufferedCount = bufferedCount;
    }

    /**
     * Copies the contract fields for entry i into builder, reading keys such as crate1 or name1
     * when i is 1. An absent key leaves the builder's field as it was, which lets reduce merge a
     * partial update onto a previous Contract. Flags become true only for the exact text "1", and
     * any other present text sets false. Integer and Double.parseDouble fields that fail to parse
     * are logged and skipped one by one, so a bad cs does not stop op or dp from being applied.
     * Returns the builder it was given.
     */
    public static Contract.Builder fillContractFields(MarketEvent e, Contract.Builder builder, int i) {

        // Read only to pass to DecimalFormatter together with the decimal place below; it is null
        // when the entry has no mkt key.
        final String mkt = e.get("mkt" + i);

        // crate, bint and aint go through Formats.parseDoubleOrDefault with -1 as the default.
        // closebid and closeask instead use Double.parseDouble and are skipped on bad input.
        final String crate = e.get("crate" + i);
        if (crate != null)
            builder.contractRate(Formats.parseDoubleOrDefault(crate, -1));

        final String name = e.get("name" + i);
        if (name != null)
            builder.name(name);

        final String ename = e.get("ename" + i);
        if (ename != null)
            builder.englishName(ename);

        final String tcname = e.get("tcname" + i);
        if (tcname != null)
            builder.tcName(tcname);

        final String scname = e.get("scname" + i);
        if (scname != null)
            builder.scName(scname);

        final String bc = e.get("bc" + i);
        if (bc != null)
            builder.baseCurrency(bc);

        final String cc = e.get("cc" + i);
        if (cc != null)
            builder.currencyCode(cc);

        // cs is read twice from the event; a NumberFormatException from the parse is caught and
        // logged so later fields are still filled.
        try {
            if (e.get("cs" + i) != null)
                builder.contractSize(Integer.parseInt(e.get("cs" + i)));
        } catch (Exception ex) {
            log.error("", ex);
        }

        if (e.get("dq" + i) != null)
            builder.dealQuote("1".equals(e.get("dq" + i)));

        Optional.ofNullable(e.get("view" + i))
                .ifPresent(v -> builder.viewable("1".equals(v)));

        Optional.ofNullable(e.get("trade" + i))
                .ifPresent(v -> builder.tradeable("1".equals(v)));

        if (e.get("bsd" + i) != null)
            builder.buySellDisplay("1".equals(e.get("bsd" + i)));

        try {
            final String v = e.get("op" + i);
            if (v != null)
                builder.orderPrecision(Integer.parseInt(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("tsmax" + i);
            if (v != null)
                builder.tradeSizeMax(Integer.parseInt(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("tsmin" + i);
            if (v != null)
                builder.tradeSizeMin(Integer.parseInt(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("bint" + i);
            if (v != null)
                builder.bidInterval(Formats.parseDoubleOrDefault(v, -1));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("aint" + i);
            if (v != null)
                builder.askInterval(Formats.parseDoubleOrDefault(v, -1));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("dp" + i);
            if (v != null) {
                final int dp = Integer.parseInt(v);
                builder.decimalPlace(dp);
                // Also passes mkt and dp to the static DecimalFormatter.setDecimalPlace, a side
                // effect beyond the builder that happens as soon as the event is read.
                // builder.decimalPlace runs first, so if this call throws, the error is logged but
                // the builder keeps dp.
                DecimalFormatter.setDecimalPlace(mkt, dp);
            }
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("cdq" + i);
            if (v != null)
                builder.cashDealQuote("1".equals(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("currencytype" + i);
            if (v != null)
                builder.currencyType(Integer.parseInt(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        // Accepts any text Double.parseDouble takes, such as "1.25" or "1e-3"; the same holds for
        // closeask below.
        try {
            final String v = e.get("closebid" + i);
            if (v != null)
                builder.closeBid(Double.parseDouble(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        try {
            final String v = e.get("closeask" + i);
            if (v != null)
                builder.closeAsk(Double.parseDouble(v));
        } catch (Exception ex) {
            log.error("", ex);
        }

        return builder;
    }

    /**
     * Copies entry i's spread and lot values into builder: bs to bidSpread, as to askSpread, mtl
     * to minLot, itl to incrementLot. Each is set only when its key is present and is parsed with
     * -1 as the default. reduce later shifts these spreads by the contract's decimal place before
     * adding them to prices.
     */
    public static ContractInfo.Builder fillContractInfo(MarketEvent e, ContractInfo.Builder builder, int i) {
        Optional.ofNullable(e.get("bs" + i))
                .map(v -> Formats.parseDoubleOrDefault(v, -1))
                .ifPresent(builder::bidSpread);

        Optional.ofNullable(e.get("as" + i))
                .map(v -> Formats.parseDoubleOrDefault(v, -1))
                .ifPresent(builder::askSpread);

        Optional.ofNullable(e.get("mtl" + i))
                .map(v -> Formats.parseDoubleOrDefault(v, -1))
                .ifPresent(builder::minLot);

        Optional.ofNullable(e.get("itl" + i))
                .map(v -> Formats.parseDoubleOrDefault(v, -1))
                .ifPresent(builder::incrementLot);

        return builder;
    }

    /**
     * Sends a GET for /search with optional q and num parameters and returns without waiting for
     * the reply. The callback later receives (reply, null) for a 2xx response whose JSON parses,
     * or (null, error) otherwise. Each JSON element needs market, nameEn, nameSc and nameTc; a
     * missing one makes get return null, the following asText throws, and the result is an error
     * with code 500. Exceptions while building the URL are rethrown unchecked.
     */
    public static void searchContracts(HttpClient http, OrderRef req, BiConsumer<OrderListHolder, Labeled> callback) {
        try {
            final String baseUrl = "/search";
            String url = baseUrl;
            final List<IntPair> qs = new ArrayList<>();
            if (req != null && req.getKeyword() != null) {
                // The charset-name form of URLEncoder.encode declares
                // UnsupportedEncodingException, which the outer catch wraps in a RuntimeException.
                qs.add(new IntPair<>("q", URLEncoder.encode(req.getKeyword(), StandardCharsets.UTF_8.toString())));
            }
            if (req != null && req.getResultLimit() != null) {
                qs.add(new IntPair<>("num", URLEncoder.encode(req.getResultLimit().toString(), StandardCharsets.UTF_8.toString())));
            }
            // Joins the pairs in insertion order. With neither keyword nor limit the string is
            // empty, and the URL stays /search without a question mark. Example: keyword "gold
            // bar" and limit 10 give /search?q=gold+bar&num=10.
            final String q = qs.stream().map(pair -> pair.first + "=" + pair.second).collect(Collectors.joining("&"));
            if (!q.isEmpty()) {
                url = baseUrl + "?" + q;
            }
            // The path is relative, so the host comes from how the caller configured http.
            final ResponseReceiver<?> resource = http.get().uri(url);
            // Nothing is sent until subscribe below. The lambda receives the status and the body
            // once the response arrives, and a non-2xx status is logged here as well as being
            // turned into an error value.
            resource.responseSingle((BiFunction<HttpClientResponse, ByteBufMono, Mono<IntPair>>) (res, c) -> {
                if (res.status().codeClass() != HttpStatusClass.SUCCESS) {
                    log.error("error in searchContract http response. status=" + res.status().codeAsText());
                }
                // defaultIfEmpty makes an empty body reach map as "", so the callback still fires
                // for a bodiless response. Without it the Mono would complete empty and neither
                // subscribe consumer would run.
                final Mono<IntPair> body = c.asString(CharsetUtil.UTF_8).defaultIfEmpty("").map((full) -> {
                    try {
                        if (res.status().codeClass() == HttpStatusClass.SUCCESS) {
                            final JsonNode root = new JsonMapper().readTree(full);
                            List<KeyedItem> searchContractInfos = new ArrayList<>();
                            // Iterating a JsonNode visits array elements or object values; a
                            // scalar root yields no items, which gives an empty reply rather than
                            // an error.
                            for (JsonNode data : root) {
                                final String contractCode = data.get("market").asText();
                                final String symbolNameEN = data.get("nameEn").asText();
                                final String symbolNameSC = data.get("nameSc").asText();
                                final String symbolNameTC = data.get("nameTc").asText();
                                final SearchContractInfoImpl info = SearchContractInfoImpl.builder().contractCode(contractCode).symbolNameTC(symbolNameTC).symbolNameEN(symbolNameEN).symbolNameSC(symbolNameSC).build();
                                searchContractInfos.add(info);
                            }
                            final OrderListHolder reply = SearchContractRequestReplyImpl.builder().searchContractInfos(searchContractInfos).build();
                            return new IntPair<>(reply, null);
                        }
                        // A non-2xx response becomes an error holding the status code text and the
                        // raw body.
                        final ErrorImpl error = new ErrorImpl(res.status().codeAsText().toString(), full);
                        return new IntPair<>(null, error);
                    } catch (Exception jsonErr) {
                        // Parsing failures carry code 500, and the message is only the top stack
                        // frame of the exception.
                        final ErrorImpl error = new ErrorImpl(HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(), jsonErr.getStackTrace()[0].toString());
                        return new IntPair<>(null, error);
                    }
                });
                return body;
            }).subscribe((Consumer<IntPair>) pair -> {
                ((BiConsumer) callback).accept(pair.first, pair.second);
            }, err -> {
                // Transport or stream errors are reported the same way, with the error's string
                // form as the message.
                final ErrorImpl error = new ErrorImpl(HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(), String.valueOf(err));
                ((BiConsumer) callback).accept(null, error);
            });
        } catch (Exception e) {
            // Only exceptions raised while building and starting the request reach here; failures
            // after subscription go to the callback instead.
            throw new RuntimeException(e);
        }

    }

    /**
     * Same request and reply flow as searchContracts, against /price-snapshot. Each element must
     * carry market, bid, ask, tag, decimalPlace, closeBid and closeAsk. Numeric fields are read
     * with Jackson's asDouble and asInt, so non-numeric text becomes 0 rather than failing, while
     * a missing field throws and becomes a 500 error.
     */
    public static void fetchPriceSnapshot(HttpClient http, StringListHolder req, BiConsumer<TagDetailListHolder, Labeled> callback) {
        try {
            final String baseUrl = "/price-snapshot";
            String url = baseUrl;
            final List<IntPair> qs = new ArrayList<>();
            // Each requested code becomes its own repeated contract parameter: values ["A B", "C"]
            // give /price-snapshot?contract=A+B&contract=C. A null list sends the bare path.
            if (req != null && req.getValues() != null) {
                for (String q : req.getValues()) {
                    qs.add(new IntPair<>("contract", URLEncoder.encode(q, StandardCharsets.UTF_8.toString())));
                }
            }
            final String q = qs.stream().map(pair -> pair.first + "=" + pair.second).collect(Collectors.joining("&"));
            if (!q.isEmpty()) {
                url = baseUrl + "?" + q;
            }
            final ResponseReceiver<?> resource = http.get().uri(url);
            resource.responseSingle((BiFunction<HttpClientResponse, ByteBufMono, Mono<IntPair>>) (res, c) -> {
                if (res.status().codeClass() != HttpStatusClass.SUCCESS) {
                    log.error("error in fetchPriceSnapshot http response. status=" + res.status().codeAsText());
                }
                final Mono<IntPair> body = c.asString(CharsetUtil.UTF_8).defaultIfEmpty("").map((full) -> {
                    try {
                        if (res.status().codeClass() == HttpStatusClass.SUCCESS) {
                            final JsonNode root = new JsonMapper().readTree(full);
                            List<TagDetail> priceSnapshotInfos = new ArrayList<>();
                            for (JsonNode data : root) {
                                final String contractCode = data.get("market").asText();
                                final double bid = data.get("bid").asDouble();
                                final double ask = data.get("ask").asDouble();
                                final String tag = data.get("tag").asText();
                                final int decimalPlace = data.get("decimalPlace").asInt();
                                final double closeBid = data.get("closeBid").asDouble();
                                final double closeAsk = data.get("closeAsk").asDouble();

                                final PriceSnapshotInfoImpl info = PriceSnapshotInfoImpl.builder().contractCode(contractCode).bid(bid).ask(ask).tag(tag).decimalPlace(decimalPlace).closeBid(closeBid).closeAsk(closeAsk).build();
                                priceSnapshotInfos.add(info);
                            }
                            final TagDetailListHolder reply = PriceSnapshotRequestReplyImpl.builder().priceSnapshotInfos(priceSnapshotInfos).build();
                            return new IntPair<>(reply, null);
                        }
                        final ErrorImpl error = new ErrorImpl(res.status().codeAsText().toString(), full);
                        return new IntPair<>(null, error);
                    } catch (Exception jsonErr) {
                        final ErrorImpl error = new ErrorImpl(HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(), jsonErr.getStackTrace()[0].toString());
                        return new IntPair<>(null, error);
                    }
                });
                return body;
            }).subscribe((Consumer<IntPair>) pair -> {
                ((BiConsumer) callback).accept(pair.first, pair.second);
            }, err -> {
                final ErrorImpl error = new ErrorImpl(HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(), String.valueOf(err));
                ((BiConsumer) callback).accept(null, error);
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Folds one action into state according to its type string, and unknown types return the state
     * unchanged. The LoginResponse case calls reduce recursively with ContractSetting,
     * SpreadUpdate and PriceUpdate actions built here, so the cases below must keep accepting
     * payloads built that way.
     */
    @Override
    public ContractState reduce(ContractState state, Action<?> update) {
        state = Optional.ofNullable(state).orElse(defaultState);
        switch (update.getType()) {
            // Merges entries 1..noitem of a setting event into the contract map; contracts the
            // event does not mention are kept.
            case "ContractSettingUpdate": {
                final MarketEvent e = (MarketEvent) update.getPayload();
                // Lookups of previous contracts below still read the old state, not this copy. If
                // one event lists the same mkt twice, the later entry is filled from the old
                // contract and replaces the earlier one rather than building on it.
                final SortedMap<String, Contract> settings = new TreeMap<>(state.getContracts());

                // A missing noitem gives the default 0, so no entries are processed.
                int noitem = Formats.parseIntOrDefault(e.get("noitem"), 0);
                for (int i = 1; i <= noitem; i++) {
                    // A missing _is leaves isNum null, and isNum.equals then throws; the catch
                    // logs it and moves on to the next entry.
                    String isNum = e.get("_is" + i);

                    final String mkt = e.get("mkt" + i);
                    try {

                        final Contract prev = state.getContracts().get(mkt);
                        // Only _is values "1" and "2" insert or update; any other value leaves the
                        // contract as it was. A known contract is updated through toBuilder, so
                        // fields absent from the event keep their old values.
                        if (isNum.equals("1") || isNum.equals("2")) {
                            if (prev == null) {
                                settings.put(mkt, fillContractFields(e, Contract.builder().contractCode(mkt), i).build());
                            } else {
                                settings.put(mkt, fillContractFields(e, prev.toBuilder(), i).build());
                            }
                        }

                    } catch (Exception exception) {
                        // A null mkt also ends up here because a naturally ordered TreeMap rejects
                        // null keys; the remaining entries are still processed.
                        log.error("cannot handle ContractSettingUpdate {}", mkt);
                    }
                }
                return state.toBuilder().contracts(Collections.unmodifiableSortedMap(settings)).build();

            }
            // Recomputes prices only for the contract codes listed in the payload; all other
            // prices are copied unchanged.
            case "PriceUpdate": {
                PriceUpdate.Payload b;

                // A payload of another class leaves the state as it is, or as the default state
                // when null was passed in.
                try {
                    b = (PriceUpdate.Payload) update.getPayload();
                } catch (Exception e) {
                    return state;
                }

                // Events are matched to a contract by mkt1 only, so each event in a batch must
                // describe one contract with index-1 keys.
                List<MarketEvent> allEvents = b.getEvents();
                final SortedMap<String, ContractPrice> newPrices = new TreeMap<>(state.getPrices());

                // Duplicates are removed so each contract is computed once per batch. A listed
                // code with no matching events still gets an entry: either its old price or a new
                // price holding only the contract code.
                Stream<String> contracts = b.getContractCodes().stream().distinct();

                // Copy for the lambda, which can only capture effectively final locals; state is
                // reassigned later in the method.
                final ContractState tmpState = state;
                contracts.forEach(mkt -> {
                    ContractPrice oldPrice = tmpState.getPrices().get(mkt);
                    final ContractInfo contractInfo = tmpState.getContractInfos().get(mkt);
                    final Contract contract = tmpState.getContracts().get(mkt);

                    final ContractPrice.Builder priceBuilder;

                    // A contract seen for the first time starts from an empty price, which also
                    // supplies the fallback values below.
                    if (oldPrice == null) {
                        priceBuilder = ContractPrice.builder().contractCode(mkt);
                        oldPrice =  priceBuilder.build();
                    } else {
                        priceBuilder = oldPrice.toBuilder();
                    }

                    // Missing info or contract settings are replaced by freshly built defaults so
                    // that the spread calculation can still run.
                    final ContractInfo info = contractInfo == null ? ContractInfo.builder().build():contractInfo;
                    final Contract c = contract == null ? Contract.builder().build():contract;

                    // Spreads are shifted left by the decimal place: a bid spread of 3 with
                    // decimalPlace 2 becomes 0.03, so a bid1 of "1.2345" is stored as 1.2645.
                    // BigDecimal keeps the addition exact until the final conversion to double.
                    final BigDecimal bidSpread = BigDecimal.valueOf(info.getBidSpread()).movePointLeft(c.getDecimalPlace());
                    final BigDecimal askSpread = BigDecimal.valueOf(info.getAskSpread()).movePointLeft(c.getDecimalPlace());

                    // each value is taken from the latest event of the batch for this contract
                    // that carries it
                    double bid = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("bid1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("bid1")).add(bidSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue).orElse(oldPrice.getBid());

                    // As with bid, the fallback passed to Formats.orDefault is BigDecimal.ZERO
                    // rather than the previous ask; the old value is kept only when no event
                    // carries ask1.
                    double ask = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("ask1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("ask1")).add(askSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue)
                            .orElse(oldPrice.getAsk());

                    // bid and ask above, and high, highAsk, low, lowAsk and tag, skip events that
                    // lack their key, so a missing field keeps the previous value. high and low add
                    // the bid spread, while highAsk and lowAsk add the ask spread.
                    double high = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("hi1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("hi1")).add(bidSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue)
                            .orElse(oldPrice.getHigh());

                    double highAsk = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("hiask1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("hiask1")).add(askSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue)
                            .orElse(oldPrice.getHighAsk());

                    double low = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("low1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("low1")).add(bidSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue)
                            .orElse(oldPrice.getLow());


                    double lowAsk = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("lowask1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e ->
                                Formats.orDefault(() -> new BigDecimal(e.get("lowask1")).add(askSpread), BigDecimal.ZERO)
                            )
                            .map(BigDecimal::doubleValue)
                            .orElse(oldPrice.getLowAsk());


                    // tag is copied as text, with no spread applied.
                    String tag = allEvents.stream()
                            .filter(e -> mkt.equals(e.get("mkt1")))
                            .filter(e -> e.get("tag1") != null)
                            .reduce((previous, latest) -> latest)
                            .map(e -> e.get("tag1"))
                            .orElse(oldPrice.getTag());

                    // All seven fields are set even when nothing changed, since each one falls
                    // back to the old price's value.
                    priceBuilder
                            .bid(bid)
                            .ask(ask)
                            .high(high)
                            .highAsk(highAsk)
                            .low(low)
                            .lowAsk(lowAsk)
                            .tag(tag);

                    newPrices.put(mkt, priceBuilder.build());

                    });

                // The map is wrapped as unmodifiable before being placed in the returned state;
                // the switch then breaks to the shared return.
                state = state.toBuilder().prices(Collections.unmodifiableSortedMap(newPrices)).build();
                break;
            }
            // Each ContractInfo in the payload replaces the whole entry for its contract, while
            // contracts absent from the payload keep their info. The cast of the payload is
            // unchecked.
            case "SpreadUpdate":
                final Map<String, ContractInfo> settings = (Map<String, ContractInfo>)update.getPayload();
                final SortedMap<String, ContractInfo> newInfos = new TreeMap<>(state.getContractInfos());
                newInfos.putAll(settings);
                state = state.toBuilder().contractInfos(Collections.unmodifiableSortedMap(newInfos)).build();
                break;
            // Rebuilds the whole state from the events bundled with a login reply.
            case "LoginResponse": {
                final ClientEvent.LoginResponse payload = (ClientEvent.LoginResponse) update.getPayload();
                // Everything held before, including the incoming state, is dropped.
                state = ContractState.builder().build();

                // Only the first type-1 event with full set to "1" is used; type-1 events without
                // it are ignored here.
                final Optional<MarketEvent> full = payload.getEvents().stream()
                        .filter(e -> e.getMessageGroup() == 7 &&
                                e.getMessageType() == 1 &&
                                Objects.equals(e.get("full"),"1")
                        ).findFirst();

                // Only the first type-3 event supplies spreads.
                final Optional<MarketEvent> spreadUpdate = payload.getEvents().stream()
                        .filter(e -> e.getMessageGroup() == 7 &&
                                e.getMessageType() == 3
                        ).findFirst();

                // Every type-4 event, kept in its original order so that later ones win when
                // applied.
                final List<MarketEvent> priceUpdate = payload.getEvents().stream()
                        .filter(e -> e.getMessageGroup() == 7 &&
                                e.getMessageType() == 4
                        ).collect(Collectors.toList());

                // The order of steps matters. Contracts go first so the default spread map below
                // can list their codes and the price step can read their decimal places. Spreads
                // go before prices so that snapshot prices include the spread.
                if (full.isPresent()) {
                    final MarketEvent m = full.get();
                    state = reduce(state, ContractSetting.builder().event(m).build() );

                    final Map<String, ContractInfo> map = new TreeMap<>();
                    if (spreadUpdate.isPresent()) {
                        final MarketEvent x = spreadUpdate.get();
                        int noitem = Formats.parseIntOrDefault(x.get("noitem"), 0);
                        for (int i = 1; i <= noitem; i++) {
                            final String mkt = x.get("mkt" + i);
                            try {
                                map.put(mkt, fillContractInfo(x, ContractInfo.builder(), i).build());
                            } catch (Exception exception) {
                                log.error("cannot handle SpreadUpdate {}", mkt);
                            }
                        }
                    } else {
                        // With no kind-3 event, every known contract gets a default info of minLot
                        // 1 and incrementLot 1. Any spread it already had is replaced, since
                        // SpreadUpdate swaps whole entries.
                        for (String contract : state.getContracts().keySet()) {
                            map.put(contract, ContractInfo.builder().minLot(1).incrementLot(1).build());
                        }
                    }
                    // Goes through the SpreadUpdate case, merging into the contract infos of the
                    // freshly reset state.
                    state = reduce(state, SpreadUpdate.builder().spreads(map).build());

                    // the full snapshot is split into single-contract price events
                    final List<MarketEvent> mocked = new ArrayList<>();
                    final List<String> mkts = new ArrayList<>();

                    // Each snapshot entry i becomes one event with index-1 keys, the shape the
                    // PriceUpdate case reads. Example: noitem 2 with mkt1 X, bid1 1.5, mkt2 Y,
                    // ask2 2.0 gives {mkt1: X, bid1: 1.5} and {mkt1: Y, ask1: 2.0} with codes [X,
                    // Y]. Entries without an mkt key are skipped.
                    int noitem = Formats.parseIntOrDefault(m.get("noitem"), 0);
                    for (int i = 1; i <= noitem; i++) {
                        final MarketEvent e = new MarketEvent();
                        final Optional<String> mkt = Optional.ofNullable(full.get().get("mkt" + i));
                        if (mkt.isPresent()) {
                            e.put("mkt1", mkt.get());
                            mkts.add(mkt.get());
                            Optional.ofNullable(full.get().get("bid" + i))
                                    .ifPresent((v) -> e.put("bid1", v));
                            Optional.ofNullable(full.get().get("ask" + i))
                                    .ifPresent((v) -> e.put("ask1", v));
                            Optional.ofNullable(full.get().get("hi" + i))
                                    .ifPresent((v) -> e.put("hi1", v));
                            Optional.ofNullable(full.get().get("low" + i))
                                    .ifPresent((v) -> e.put("low1", v));
                            Optional.ofNullable(full.get().get("hiask" + i))
                                    .ifPresent((v) -> e.put("hiask1", v));
                            Optional.ofNullable(full.get().get("lowask" + i))
                                    .ifPresent((v) -> e.put("lowask1", v));
                            Optional.ofNullable(full.get().get("tag" + i))
                                    .ifPresent((v) -> e.put("tag1", v));
                            mocked.add(e);
                        }
                    }
                    state = reduce(state, PriceUpdate.builder().payload(PriceUpdate.Payload.builder().events(mocked).contractCodes(mkts).build()).build());
                }

                // Live price events from the login reply are applied after the snapshot. They are
                // applied even when no full snapshot was found, in which case they land on the
                // reset state.
                if (priceUpdate.size()>0) {
                    // Codes are kept in first-seen order, and distinct keeps each contract once.
                    final List<String> mkts = priceUpdate.stream().map((v) -> v.get("mkt1")).distinct().collect(Collectors.toList());
                    state = reduce(state, PriceUpdate.builder().payload(PriceUpdate.Payload.builder().events(priceUpdate).contractCodes(mkts).build()).build());
                }
                break;
            }
            default:
                //do nothing
        }
        return state;
    }

    /**
     * Merges action streams from every connection emitted by either source. Each connection is
     * subscribed to once per branch, and each branch keeps only its own group-7 message type.
     * Setting events map one-to-one to ContractSetting actions, while spread and price events are
     * turned into SpreadUpdate and batched PriceUpdate actions as below.
     */
    @Override
    public Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> source) {
        // mergeArray forwards actions from both sources as they arrive, so actions from different
        // connections can interleave. onBackpressureBuffer queues connections that are emitted
        // faster than they are requested.
        return Flowable.mergeArray(
                primarySource
                        .onBackpressureBuffer()
                        .flatMap(client -> Flowable.mergeArray(
                                Flowable.fromPublisher(client)
                                        .filter(e -> e.getMessageGroup() == 7 && e.getMessageType() == 1)
                                        .map(e -> ContractSetting.builder().event(e).build()),
                                Flowable.fromPublisher(client)
                                        .filter(e -> e.getMessageGroup() == 7 && e.getMessageType() == 3)
                                        .map(m -> {
                                            // Builds one SpreadUpdate per type-3 event from its
                                            // entries 1..noitem. A null mkt makes TreeMap.put
                                            // throw, so that entry is logged and skipped.
                                            final Map<String, ContractInfo> map = new TreeMap<>();
                                            int noitem = Formats.parseIntOrDefault(m.get("noitem"), 0);
                                            for (int i = 1; i <= noitem; i++) {
                                                final String mkt = m.get("mkt" + i);
                                                try {
                                                    map.put(mkt, fillContractInfo(m, ContractInfo.builder(), i).build());
                                                } catch (Exception e) {
                                                    log.error("cannot handle SpreadUpdate {}", mkt);
                                                }
                                            }
                                            return SpreadUpdate.builder().spreads(map).build();
                                        }),

                                Flowable.fromPublisher(client)
                                        .filter(e -> e.getMessageGroup() == 7 && e.getMessageType() == 4)
                                        .buffer(200, TimeUnit.MILLISECONDS, scheduler, 200)
                                        .filter(data2 -> data2.size() > 0)
                                        .map(data2 -> {
                                                    // Events are collected for up to 200 ms or until 200
                                                    // arrive, whichever comes first, and timer ticks
                                                    // with no events give empty lists that the filter
                                                    // drops. Example: 450 events within one period yield
                                                    // two batches of 200 at once and the remaining 50 at
                                                    // the tick. The shared counter then grows by each
                                                    // batch's size.
                                                    bufferedCount.addAndGet(data2.size());
                                                    // The code list is derived from the batch in
                                                    // first-seen order without duplicates, matching what
                                                    // the PriceUpdate case in reduce iterates.
                                                    final List<String> mkts = data2.stream().map((v) -> v.get("mkt1")).distinct().collect(Collectors.toList());
                                                    final PriceUpdate.Payload batch = PriceUpdate.Payload.builder().events(data2).contractCodes(mkts).build();
                                                    return PriceUpdate.builder().payload(batch).build();
                                                }
                                        )
                        )),

                secondarySource
                        .onBackpressureBuffer()
                        .flatMap(client -> Flowable.mergeArray(
                                Flowable.fromPublisher(client)
                                        .filter(e -> e.getMessageGroup() == 7 && e.getMessageType() == 1)
                                        .map(e -> ContractSetting.builder().event(e).build()),

                                Flowable.fromPublisher(client)
                                        .filter(e -> e.getMessageGroup() == 7 && e.getMessageType() == 4)
                                        .buffer(200, TimeUnit.MILLISECONDS, scheduler, 200)
                                        .filter(data2 -> data2.size() > 0)
                                        .map(data2 -> {
                                                    // Same batching and counting as the primary branch;
                                                    // this source has no branch for type-3 spread
                                                    // events.
                                                    bufferedCount.addAndGet(data2.size());
                                                    final List<String> mkts = data2.stream().map((v) -> v.get("mkt1")).distinct().collect(Collectors.toList());
                                                    final PriceUpdate.Payload batch = PriceUpdate.Payload.builder().events(data2).contractCodes(mkts).build();
                                                    return PriceUpdate.builder().payload(batch).build();
                                                }
                                        )
                        ))
        );
    }

}
