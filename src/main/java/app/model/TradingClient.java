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
 * Extends Executor and AutoCloseable, so it runs tasks and must be closed after use.
 */
public interface TradingClient extends Executor, AutoCloseable {
    ReportGroup getReportGroup();
    List<ScheduledEvent> getEvents();
    OrderSettings getSettings();
    List<ExecutionRecord> getExecutions();
    List<String> getSymbols();
    Map<Integer, Collection<Integer>> getLinks();

    /**
     * Returns an int and delivers the TagRecord through the supplied reference.
     */
    int resolveTag(String tagHint, AtomicReference<TagRecord> result);

    /**
     * Returns a String directly, while the tag lists arrive through the callback.
     */
    String subscribeTags(Consumer<TagListHolder> callback);

    void placeOrder(TradeOrder request, BiConsumer<ItemListHolder, Labeled> callback);

    void applySettings(OrderSettings settings);

    void requestQuote(OrderSummary request, BiConsumer<PriceQuote, Labeled> callback);

    void requestSnapshot(TradeRecord request, BiConsumer<PriceSnapshot, Labeled> callback);

    void requestPosition(TradeDetail request, BiConsumer<PositionRecord, Labeled> callback);

    void submitComment(CommentedItem request, BiConsumer<ItemResult, Labeled> callback);

    void updatePosition(PositionBase update);

    void requestPair(NamedPair request, BiConsumer<ThunkResult, Labeled> callback);

    void requestSummary(TradeSummary request, BiConsumer<MarkerC, Labeled> callback);

    void requestItem(TradeItem request, BiConsumer<ItemSummary, Labeled> callback);

    void setEnabled(String name, Consumer<Boolean> callback);

    void loadEvents(LocalDate start, LocalDate end, BiConsumer<List<ScheduledEvent>, Labeled> callback);

    void onMarker(BiConsumer<MarkerB, Labeled> callback);

    String watchMarkers(Consumer<MarkerA> callback);

    void setFlagged(String name, Consumer<Boolean> callback);

    void loadExecutions(LocalDate start, LocalDate end, BiConsumer<List<ExecutionRecord>, Labeled> callback);

    void onItem(BiConsumer<MarkerD, Labeled> callback);

    /**
     * Has the same signature as loadExecutions. Both deliver ExecutionRecord lists for a date
     * range.
     */
    void loadHistory(LocalDate start, LocalDate end, BiConsumer<List<ExecutionRecord>, Labeled> callback);

    /**
     * Looks up by ticket as a String, although ExecutionRecord.getTicket returns an int.
     */
    ExecutionRecord findExecution(String ticket);

    List<ProductInfo> getProducts();

    List<String> getCodes();

    Map<Integer, Collection<Integer>> getRoutes();
}
