package app.trade;

import app.fx.model.BaseClient;
import app.fx.model.ClearResult;
import app.model.CommentedItem;
import app.model.ExecutionRecord;
import app.fx.model.InitResult;
import app.fx.model.Instrument;
import app.model.ItemListHolder;
import app.model.ItemSummary;
import app.model.NamedPair;
import app.fx.model.OrderBook;
import app.model.OrderSummary;
import app.model.PositionRecord;
import app.model.PriceQuote;
import app.model.PriceSnapshot;
import app.fx.model.QuoteResult;
import app.model.ScheduledEvent;
import app.fx.model.SystemMessage;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.model.TradeDetail;
import app.model.TradeItem;
import app.model.TradeOrder;
import app.model.TradeRecord;
import app.model.TradeSummary;

import io.reactivex.rxjava3.core.SingleSource;

import java.time.LocalDate;
import java.util.List;

import org.reactivestreams.Subscriber;

/**
 * Trading operations. Most return a SingleSource that yields one result, while findContract
 * returns directly.
 */
public interface TradingServiceApi extends BaseClient {
	SingleSource<ItemListHolder> fetchPortfolio(TradeOrder input);
	SingleSource<PriceQuote> fetchStatement(OrderSummary input);
	SingleSource<PriceSnapshot> fetchTradeHistory(TradeRecord input);
	SingleSource<PositionRecord> fetchAccountInfo(TradeDetail input);
	SingleSource<OrderBook> fetchOrderBook(CommentedItem input);
	SingleSource<Instrument> fetchInstrument(NamedPair input);
	SingleSource<QuoteResult> fetchQuote(TradeSummary input);
	SingleSource<ItemSummary> fetchPriceHistory(TradeItem input);
	/**
	 * The two dates bound the requested range, and the result is a list of execution records.
	 */
	SingleSource<List<ExecutionRecord>> fetchTradesBetween(LocalDate input, LocalDate input1);
	/**
	 * System messages are pushed to the given subscriber as they arrive instead of being returned
	 * once.
	 */
	void subscribeSystemMessages(Subscriber<SystemMessage> input);
	SingleSource<List<ExecutionRecord>> fetchOrdersBetween(LocalDate input0, LocalDate input1);
	/**
	 * Tag lists are pushed to the given subscriber in the same way.
	 */
	void subscribeTags(Subscriber<TagListHolder> input);
	TagRecord findContract(String symbol);
	SingleSource<List<ScheduledEvent>> fetchEventsBetween(LocalDate start, LocalDate end);
	SingleSource<ClearResult> clear();
	SingleSource<InitResult> init();
}
