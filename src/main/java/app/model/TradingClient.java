/*
 * Groups one client's store reads, its subscriptions and its async requests; extending
 * AutoCloseable lets callers use it in try-with-resources, and extending Executor lets them hand
 * it tasks.
 */
package app.model;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A logged-in trading client: the account, positions, orders and prices of its store, and the
 * order operations in callback form. Each callback is called once with (reply, null) or (null,
 * error). It runs tasks on its own event loop and must be closed after use.
 */
public interface TradingClient extends Executor, AutoCloseable {
    ReportGroup summary();
    List<ScheduledEvent> activeOrders();
    OrderSettings account();
    List<ExecutionRecord> positionRows();
    List<String> positionIds();
    Map<Integer, Collection<Integer>> accountLimits();
    List<String> orderIds();
    Map<Integer, Collection<Integer>> marginLimits();
    List<ProductInfo> quotes();
    ExecutionRecord findPosition(String orderNo);
    /**
     * Like ExecutorBase.resolveTag, hands the TagRecord back through result rather than through
     * the return value.
     */
    int findTradeById(String contractCode, AtomicReference<TagRecord> result);
    /**
     * Changes position in place; the only setters PositionBase has are for the floating profit and
     * the revalue rate.
     */
    void enrichOrder(PositionBase position);
    /**
     * Writes into the passed settings through its five account-summary setters instead of
     * returning a new object.
     */
    void fillAccountSummary(OrderSettings settings);
    /**
     * Returns a String, as subscribeUpdates does; subscribeToUpdates and unsubscribeUpdates take a
     * String key and answer with a Boolean.
     */
    String subscribePriceUpdates(Consumer<TagListHolder> callback);
    void subscribeToUpdates(String key, Consumer<Boolean> callback);
    String subscribeUpdates(Consumer<ClientUpdate> callback);
    void unsubscribeUpdates(String key, Consumer<Boolean> callback);
    void initAsync(BiConsumer<TradeRequest, Labeled> callback);
    void clearAsync(BiConsumer<LogoutReply, Labeled> callback);
    /**
     * Shares the PositionRecord reply type with editOrderAsync, so both report the accepted order
     * the same way.
     */
    void addOrderAsync(TradeDetail request, BiConsumer<PositionRecord, Labeled> callback);
    void editOrderAsync(TradeItem request, BiConsumer<PositionRecord, Labeled> callback);
    void cancelOrderAsync(CommentedItem request, BiConsumer<ItemResult, Labeled> callback);
    void addDealAsync(TradeRecord request, BiConsumer<PriceSnapshot, Labeled> callback);
    void editDealOCOPairAsync(TradeSummary request, BiConsumer<MarkerC, Labeled> callback);
    /**
     * Replies with a single LineItem, while liquidateMultipleAsync replies with one LineItem per
     * liquidated position.
     */
    void liquidateAsync(OrderSummary request, BiConsumer<LineItem, Labeled> callback);
    void liquidateMultipleAsync(TradeOrder request, BiConsumer<ItemListHolder, Labeled> callback);
    void changePasswordAsync(NamedPair request, BiConsumer<ThunkResult, Labeled> callback);
    /**
     * History calls take a LocalDate range; cancelled and executed orders come back as
     * ExecutionRecord, whose unset times are LocalDateTime.MIN.
     */
    void getClosePositionsAsync(LocalDate from, LocalDate to, BiConsumer<List<ScheduledEvent>, Labeled> callback);
    void getCancelledOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback);
    void getExecutedOrdersAsync(LocalDate from, LocalDate to, BiConsumer<List<ExecutionRecord>, Labeled> callback);
}
