package app.trade;

import app.model.Labeled;
import app.model.ProductInfo;
import app.model.SessionEvent;
import app.model.SessionInfo;
import app.model.TagListHolder;
import app.model.TagRecord;

import io.reactivex.rxjava3.core.SingleSource;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.reactivestreams.Subscriber;

/**
 * A price-agent session (TradingClient2): contracts and prices of the streamed contracts, and
 * connection events. Callback forms call back once with (value, null) or (null, error).
 */
public interface TradeSession extends Executor, AutoCloseable {
    SingleSource<SessionInfo> getAccountInfo();

    void getAccountInfo(BiConsumer<SessionInfo, Labeled> callback);

    List<ProductInfo> getContractList();

    TagRecord getPriceInfo(String contractCode);

    int getPriceInfoInto(String contractCode, AtomicReference<TagRecord> record);

    /** Connects and streams the given contracts; yields once the initial prices have arrived. */
    SingleSource<String> requestQuote(List<String> tradableContracts);

    void requestQuote(List<String> tradableContracts, BiConsumer<String, Labeled> callback);

    void subscribePositions(Subscriber<TagListHolder> subscriber);

    String subscribePriceUpdates(Consumer<TagListHolder> callback);

    void unsubscribePriceUpdates(String key, Consumer<Boolean> callback);

    String subscribeEvents(Consumer<SessionEvent> callback);

    void unsubscribeEvents(String key, Consumer<Boolean> callback);

    void subscribeOrders(Subscriber<SessionEvent> subscriber);
}
