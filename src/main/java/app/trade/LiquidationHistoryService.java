/*
 * Keeps the account's liquidation history as a sorted map of items keyed by base and sub number,
 * fed from three paths that all go through parseHistory. History pushed in a login response and
 * rettype 5 messages on the request streams become update actions, and reduce merges each update
 * into the state. The async thunk instead sends its own query and hands the parsed items straight
 * back to its caller. fillItem reads each item's fields from numbered message keys and converts
 * money values with the login's rate. The login comes from settingsSupplier at parse time, except
 * in the login response, which carries its own.
 */
package app.trade;

import app.account.AccountLogin;
import app.account.HistoryItem;
import app.account.HistoryState;
import app.account.ItemKey;
import app.account.PortfolioSnapshot;
import app.protocol.Formats;
import app.stream.update.Action;
import app.stream.update.ActionCreator;
import app.stream.update.AsyncThunk;
import app.stream.update.ClientEvent;
import app.stream.update.Reducer;
import app.stream.update.StreamProcessor;
import app.stream.event.MarketEvent;

import io.reactivex.rxjava3.core.Flowable;
import io.vavr.collection.TreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiquidationHistoryService implements Reducer<HistoryState>, StreamProcessor {

    private final Logger log = LoggerFactory.getLogger(LiquidationHistoryService.class);

    private final ActionCreator<HistoryResult, Action<HistoryResult>> updateAction = ActionCreator.ofType("LiquidationHistoryService/update");
    /**
     * Empty sorted map that is used whenever reduce is given a null state.
     */
    private final HistoryState initialState = HistoryState.builder().setItems(Collections.emptySortedMap()).build();
    private final Flowable<Processor<MarketEvent, MarketEvent>> requests;
    private final Supplier<PortfolioSnapshot> settingsSupplier;
    private final AsyncThunk<DateRange, List<HistoryItem>, Object> requestHistoryAction;

    public LiquidationHistoryService(Flowable<Processor<MarketEvent, MarketEvent>> requests, Supplier<PortfolioSnapshot> settingsSupplier) {
        this.requests = requests;
        this.settingsSupplier = settingsSupplier;
        // The thunk takes the first processor the requests stream emits, failing if it completes
        // empty. It sends a group 2 type 32 query tagged with the request id as pid, then waits on
        // that same processor for the first group 8 type 8 reply whose pid matches, failing after
        // 30 seconds. Only the reply's regular items are returned; linked and removed entries are
        // not.
        this.requestHistoryAction = new AsyncThunk<>("LiquidationHistoryService/requestHistory",
                (range, context) -> requests
                        .firstOrError()
                        .flatMap(x -> {
                            AccountLogin account = this.settingsSupplier.get().getAccountState().getLogin();
                            String pin = context.getRequestId();
                            MarketEvent me = new MarketEvent(2, 32);
                            me.put("pid", pin);
                            me.put("type", "2");
                            me.put("ga", "0");
                            // Both range dates must be non-null here, otherwise formatting throws
                            // and the request fails.
                            me.put("fd", range.getStart().format(Formats.dateFormatter));
                            me.put("td", range.getEnd().format(Formats.dateFormatter));
                            me.put("ac", account.getMyid());
                            me.put("role", "2");
                            x.onNext(me);
                            return Flowable.fromPublisher(x)
                                    .filter(msg -> msg.getMessageGroup() == 8 && msg.getMessageType() == 8)
                                    .filter(msg -> Objects.equals(msg.get("pid"), pin))
                                    .timeout(30, TimeUnit.SECONDS)
                                    .firstOrError();

                        })
                        .map(e -> new ArrayList<>(parseHistory(e, settingsSupplier.get().getAccountState().getLogin()).getItems()))
        );

    }



    public ActionCreator<HistoryResult, Action<HistoryResult>> getUpdateAction() {
        return updateAction;
    }

    /**
     * Reads every field of entry i by adding the index to its key, so entry 3's quantity is under
     * qty3. Money values are converted with the login's rate: divided when the operator is D,
     * multiplied otherwise. A pl of 100 at rate 2 becomes 50 under D and 200 under any other
     * operator.
     */
    public static HistoryItem.HistoryItemBuilder fillItem(MarketEvent g, HistoryItem.HistoryItemBuilder builder, int i, final AccountLogin loginRoot) {
        final double conv = loginRoot.getConvRate();
        final String oper = loginRoot.getConvRateOP();

        final String q = g.get("qty" + (i));
        final String ed = g.get("ed" + (i));
        final String bed = g.get("bed" + (i));
        final String sed = g.get("sed" + (i));
        final String ic = g.get("ic" + (i));
        final String bep = g.get("bep" + (i));
        final String sep = g.get("sep" + (i));
        final String com = g.get("com" + (i));
        final String pl = g.get("pl" + (i));
        final String wil = g.get("wil" + (i));
        final String interest = g.get("in" + (i));
        final String financing = g.get("fin" + (i));





            builder.setInstrumentCode(ic);
            builder.setQuantity(Formats.parseDoubleOrDefault(q, 0));
            String normedValueDate = Formats.parseDate(ed);
            builder.setOpenDate(normedValueDate);
            builder.setValueDate(normedValueDate);
            // oper must be non-null; a null operator throws here, and parseHistory then logs the
            // error and skips the entry.
            if (oper.equals("D")) {
                builder.setProfitLoss(Formats.parseDoubleOrDefault(pl, 0) / conv);
            } else {
                builder.setProfitLoss(Formats.parseDoubleOrDefault(pl, 0) * conv);
            }

            // Interest and financing are set only when their keys exist and otherwise keep the
            // builder's values, whereas profit/loss and commission always get a value.
            if (interest != null) {
                if (oper.equals("D")) {
                    builder.setInterest(Formats.parseDoubleOrDefault(interest, 0) / conv);
                } else {
                    builder.setInterest(Formats.parseDoubleOrDefault(interest, 0) * conv);
                }
            }
            if (financing != null) {
                if (oper.equals("D")) {
                    builder.setFinancing(Formats.parseDoubleOrDefault(financing, 0) / conv);
                } else {
                    builder.setFinancing(Formats.parseDoubleOrDefault(financing, 0) * conv);
                }
            }
            if (oper.equals("D")) {
                builder.setCommission(Formats.parseDoubleOrDefault(com, 0) / conv);
            } else {
                builder.setCommission(Formats.parseDoubleOrDefault(com, 0) * conv);
            }
            // Only the first 19 characters of each timestamp are parsed; a missing or shorter
            // value throws, which makes parseHistory skip the entry.
            builder.setBeginDate(Formats.parseLocalDateTime(bed.substring(0, 19)));
            builder.setEndDate(Formats.parseLocalDateTime(sed.substring(0, 19)));
            // Any value other than B, including a missing one, marks the item as a sell.
            builder.setSell(!Objects.equals(wil, "B"));
            builder.setBeginPrice(Formats.parseDoubleOrDefault(bep, 0));
            builder.setEndPrice(Formats.parseDoubleOrDefault(sep, 0));
            builder.setLimitPrice(Optional.ofNullable(g.get("lpr" + (i))).orElse(""));
            builder.setNoticePrice(Optional.ofNullable(g.get("npr" + (i))).orElse(""));


        return builder;
    }

    @Override
    public HistoryState reduce(HistoryState historyState, Action<?> inputAction) {
        HistoryState state;
        // A null state means first use, so the empty initial state takes its place.
        if (historyState == null) {
            state = initialState;
        } else {
            state = historyState;
        }

        if (updateAction.matches(inputAction)) {
            HistoryResult update = updateAction.cast(inputAction).getPayload();
            // Copies the current map so the existing state is not mutated. Puts run for items
            // first, then linked items, then removals, so a linked item replaces a regular one
            // with the same key, and a key that is both added and listed as removed ends up
            // absent.
            HashMap<ItemKey, HistoryItem> merged = new HashMap<>(state.getItems());
            update.getItems().forEach(i -> merged.put(ItemKey.builder().setBaseNo(i.getBaseNo()).setSubNo(i.getSubNo()).build(), i));
            update.getLinkedItems().forEach(i -> merged.put(ItemKey.builder().setBaseNo(i.getBaseNo()).setSubNo(i.getSubNo()).build(), i));
            update.getRemovedKeys().forEach(merged::remove);
            // TreeMap.ofAll orders the entries by ItemKey's natural order before the result is
            // wrapped as read-only.
            return state.toBuilder().setItems(Collections.unmodifiableSortedMap(TreeMap.ofAll(merged).toJavaMap())).build();
        }

        switch (inputAction.getType()) {

            case "LoginResponse": {
                ClientEvent.LoginResponse ev = (ClientEvent.LoginResponse) inputAction.getPayload();
                // Only the first group 8 type 8 message with rettype 5 in the response is used.
                Optional<MarketEvent> history = ev.getEvents().stream()
                        .filter(g -> g.getMessageGroup() == 8 && g.getMessageType() == 8)
                        .filter(g -> Objects.equals(g.get("rettype"), "5"))
                        .findFirst();
                if (history.isPresent()) {
                    // Parses with the login carried in the response rather than the one from
                    // settingsSupplier, then recurses with an update action so the merge above is
                    // reused.
                    return reduce(state, updateAction.apply(parseHistory(history.get(), ev.getLogin())));

                }
            }

        }

        return state;
    }

    private HistoryResult parseHistory(final MarketEvent g, final AccountLogin loginRoot) {
        // noitem is parsed with a default of 0; at 0 the loop never runs and all three sets stay
        // empty.
        final int len = Formats.parseIntOrDefault(g.get("noitem"), 0);
        final Set<HistoryItem> items = new HashSet<>();
        final Set<HistoryItem> linkedItems = new HashSet<>();
        final Set<ItemKey> removedItems = new HashSet<>();
        // Entries are numbered from 1 to noitem inclusive.
        for (int i = 1; i <= len; ++i) {
            // _is 2 marks a linked item and 3 a key to remove; any value other than missing, 1, 2
            // or 3 drops the entry without a log.
            final String isIndex = g.get("_is" + i);
            final String baseNo = g.get("bno" + i);
            final String subNo = g.get("sno" + i);
            try {
                if (isIndex == null || isIndex.equals("1")) { // a missing index counts as a regular item
                    items.add(fillItem(g, HistoryItem.builder().setBaseNo(baseNo).setSubNo(subNo), i, loginRoot).build());
                } else if (isIndex.equals("2")) {
                    linkedItems.add(fillItem(g, HistoryItem.builder().setBaseNo(baseNo).setSubNo(subNo), i, loginRoot).build());
                } else if (isIndex.equals("3")) {
                    removedItems.add(ItemKey.builder().setBaseNo(baseNo).setSubNo(subNo).build());
                }
            } catch (Exception ex) {
                // A failure in one entry is logged with its index and the whole message, and the
                // loop goes on to the next entry.
                log.error("error ref: {} msg: {}", i, g, ex);
            }
        }

        // Returns the sets themselves, not copies, so callers share them with this result.
        HistoryResult result = new HistoryResult() {
            @Override
            public Set<HistoryItem> getItems() {
                return items;
            }

            @Override
            public Set<HistoryItem> getLinkedItems() {
                return linkedItems;
            }

            @Override
            public Set<ItemKey> getRemovedKeys() {
                return removedItems;
            }

        };
        return result;
    }

    @Override
    public Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> events) {

        // Follows every processor that requests emits, and turns each rettype 5 message on it into
        // one update action for reduce.
        return requests
                .flatMap(pair -> Flowable.fromPublisher(pair)
                        .filter(msg -> msg.getMessageGroup() == 8 && msg.getMessageType() == 8)
                        .filter(msg -> Objects.equals(msg.get("rettype"), "5"))
                        .map(e -> parseHistory(e, settingsSupplier.get().getAccountState().getLogin()))
                        .map(updateAction::apply));
    }

    /**
     * reduce upserts both items and linked items by key, then deletes the removed keys.
     */
    public interface HistoryResult {
        Set<HistoryItem> getLinkedItems();

        Set<HistoryItem> getItems();

        Set<ItemKey> getRemovedKeys();
    }

    public AsyncThunk<DateRange, List<HistoryItem>, ?> getRequestHistoryAction() {
        return requestHistoryAction;
    }

}
