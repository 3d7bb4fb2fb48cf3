/*
 * Declares the client's trading operations. Request-style calls each take one model object or a
 * pair of dates and return a SingleSource that delivers one reply or an error. Streamed updates
 * are instead pushed to the subscribers passed to the two subscribe methods.
 */
package app.trade;

import app.model.ClientUpdate;
import app.model.CommentedItem;
import app.model.ExecutionRecord;
import app.model.ItemListHolder;
import app.model.ItemResult;
import app.model.LineItem;
import app.model.LogoutReply;
import app.model.MarkerC;
import app.model.NamedPair;
import app.model.OrderSummary;
import app.model.PositionRecord;
import app.model.PriceSnapshot;
import app.model.ScheduledEvent;
import app.model.TagListHolder;
import app.model.TagRecord;
import app.model.ThunkResult;
import app.model.TradeDetail;
import app.model.TradeItem;
import app.model.TradeOrder;
import app.model.TradeRecord;
import app.model.TradeRequest;
import app.model.TradeSummary;

import io.reactivex.rxjava3.core.SingleSource;

import java.time.LocalDate;
import java.util.List;

import org.reactivestreams.Subscriber;

public interface TradingServiceApi extends app.model.TradingClient {
	SingleSource<ItemListHolder> liquidateMultiple(TradeOrder input);
	SingleSource<LineItem> liquidate(OrderSummary input);
	SingleSource<PriceSnapshot> addDeal(TradeRecord input);
	SingleSource<PositionRecord> addOrder(TradeDetail input);
	SingleSource<ItemResult> cancelOrder(CommentedItem input);
	SingleSource<ThunkResult> changePassword(NamedPair input);
	SingleSource<MarkerC> editDealOCOPair(TradeSummary input);
	SingleSource<PositionRecord> editOrder(TradeItem input);
	SingleSource<List<ExecutionRecord>> getExecutedOrders(LocalDate input, LocalDate input1);
	/**
	 * Updates (account, positions, orders, system messages, connection) are pushed to the given
	 * subscriber as they arrive instead of being returned once.
	 */
	void subscribeUpdatesTo(Subscriber<ClientUpdate> input);
	SingleSource<List<ExecutionRecord>> getCancelledOrders(LocalDate input0, LocalDate input1);
	/**
	 * Price updates are pushed to the given subscriber in the same way.
	 */
	void subscribePriceUpdatesTo(Subscriber<TagListHolder> input);
	/**
	 * Unlike the other lookups, returns its record directly instead of through a SingleSource.
	 */
	TagRecord findContract(String symbol);
	SingleSource<List<ScheduledEvent>> getClosePositions(LocalDate start, LocalDate end);
	SingleSource<LogoutReply> clear();
	SingleSource<TradeRequest> init();
}
