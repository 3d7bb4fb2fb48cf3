/*
 * Builds two asynchronous thunks that fetch cancelled and executed order history for a date range
 * over the market event channel. On each run a thunk takes the first request processor and sends a
 * request event carrying the thunk's request id, the formatted dates and the logged-in account id.
 * It then waits up to 30 seconds on the same processor for a matching reply. The reply's numbered
 * items become ExecutionRecord objects, with failing items logged and left out, and that list is
 * the thunk's value. The two thunks differ only in event codes, reply type and the TradeService
 * method that fills each record.
 */
package app.trade;

import app.account.AccountLogin;
import app.account.OrderRecord;
import app.account.PortfolioSnapshot;
import app.stream.event.MarketEvent;
import app.model.ExecutionRecord;
import app.protocol.Formats;
import app.stream.update.AsyncThunk;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderHistoryThunks {
    private static final Logger LOG = LoggerFactory.getLogger("OrderHistoryThunks");

    /**
     * Returns the thunk built in the constructor; the same instance serves every call.
     */
    public AsyncThunk<DateRange3, List<ExecutionRecord>,Object> getExecutedOrderHistoryThunk() {
        return this.executedOrderHistoryThunk;
    }

    public AsyncThunk<DateRange3, List<ExecutionRecord>,Object> getCancelledOrderHistoryThunk() {
        return this.cancelledOrderHistoryThunk;
    }

    private final AsyncThunk<DateRange3, List<ExecutionRecord>,Object> cancelledOrderHistoryThunk;
    private final AsyncThunk<DateRange3, List<ExecutionRecord>,Object> executedOrderHistoryThunk;

    /**
     * The account is read from the portfolio supplier inside each request, so every run uses the
     * snapshot current at that moment, not one captured here.
     */
    public OrderHistoryThunks(final Flowable<Processor<MarketEvent,MarketEvent>> marketResponseFlowable,
                              final Supplier<PortfolioSnapshot> portfolioThunkHolder) {

        // Each run sends one request and keeps only the first matching reply; the request id from
        // the server-request result becomes the pid that replies are matched against.
        cancelledOrderHistoryThunk = new AsyncThunk<>("OrderHistoryThunks/requestCancelledOrderHistory", (dates, serverRequestResult) -> {

            return marketResponseFlowable.firstOrError().flatMap(marketResponseRequester -> {
                final AccountLogin accountLogin = portfolioThunkHolder.get().getAccountState().getLogin();
                final String ref = serverRequestResult.getRequestId();
                // Only these event codes and the reply type filtered below set this thunk apart
                // from the executed one.
                final MarketEvent e = new MarketEvent(2, 11);
                e.put("pid", ref);
                e.put("type", "2");
                e.put("ga", "1");
                e.put("fd", dates.getStartDate().format(Formats.dateFormatter));
                e.put("td", dates.getEndDate().format(Formats.dateFormatter));
                e.put("ac", accountLogin.getMyid());
                e.put("role", "2");
                // The request is pushed before the reply stream is built from the same processor.
                marketResponseRequester.onNext(e);

                // Keeps replies of group 8 and type 4 that carry this request's pid, or that carry
                // no pid but a rettype of "6". The first such reply wins, and if none arrives
                // within 30 seconds the run fails with a timeout error.
                return Flowable.fromPublisher(marketResponseRequester)
                    .filter(xe -> xe.getMessageGroup() == 8 && xe.getMessageType() == 4)
                    .filter(xe -> Objects.equals(xe.get("pid"), ref) || (xe.get("pid") == null && Objects.equals(xe.get("rettype"), "6")))
                    .timeout(30, TimeUnit.SECONDS)
                    .firstOrError();

            }).map(api -> {

                // A missing or unparsable noitem gives 0 and so an empty list, and items are
                // numbered from 1 up to the count. For noitem 3 with _is2 set to "0", only items 1
                // and 3 are added.
                final int count = Formats.parseIntOrDefault(api.get("noitem"), 0);
                final List<ExecutionRecord> erl = new ArrayList<>();
                for(int i=1; i<=count; i++) {

                    // An item is kept when its _is field is absent or "1"; any other value skips
                    // it without logging.
                    final String isError = api.get("_is"+i);
                    // An unparsable order number becomes -1, which is also the value the error log
                    // reports.
                    final int ref = Formats.parseIntOrDefault(api.get("ono"+i),-1);
                    try {
                        if(isError == null || isError.equals("1")) {
                            ExecutionRecord er = TradeService.applyExecutionState(api, OrderRecord.builder().setOrderNo(ref).build(), i);
                            erl.add(er);
                        }
                    } catch(Exception ex) {
                        // A failure on one item is logged and drops only that item; the rest of
                        // the list is still built.
                        LOG.error("error ref: {}", ref, ex);
                    }
                }
                return erl;
            });

        });


        // Same flow as the cancelled thunk, but with event codes 2 and 10 and reply type 3.
        executedOrderHistoryThunk = new AsyncThunk<>("OrderHistoryThunks/requestExecutedOrderHistory", (dates, serverRequestResult) -> {

            return marketResponseFlowable.firstOrError().flatMap(marketResponseRequester -> {

                final AccountLogin accountLogin = portfolioThunkHolder.get().getAccountState().getLogin();

                final String ref = serverRequestResult.getRequestId();
                final MarketEvent e = new MarketEvent(2, 10);
                e.put("pid", ref);
                e.put("type", "2");
                e.put("ga", "1");
                e.put("fd", dates.getStartDate().format(Formats.dateFormatter));
                e.put("td", dates.getEndDate().format(Formats.dateFormatter));
                e.put("ac", accountLogin.getMyid());
                e.put("role", "2");
                marketResponseRequester.onNext(e);

                return Flowable.fromPublisher(marketResponseRequester)
                    .filter(xe -> xe.getMessageGroup() == 8 && xe.getMessageType() == 3)
                    .filter(xe ->
                        Objects.equals(xe.get("pid"), ref) ||
                            (xe.get("pid") == null && Objects.equals(xe.get("rettype"), "6")))
                    .timeout(30, TimeUnit.SECONDS)
                    .firstOrError();

            }).map(api -> {

                    final int count = Formats.parseIntOrDefault(api.get("noitem"), 0);
                    final List<ExecutionRecord> erl = new ArrayList<>();
                    for (int i = 1; i <= count; i++) {

                        final String isError = api.get("_is" + i);
                        final int ref = Formats.parseIntOrDefault(api.get("ono" + i), -1);
                        try {
                            if (isError == null || isError.equals("1")) {
                                // The only other difference from the cancelled path is which
                                // TradeService method fills the record.
                                ExecutionRecord er = TradeService.applyExecutedFields(api, OrderRecord.builder().setOrderNo(ref).build(), i);
                                erl.add(er);
                            }
                        } catch (Exception ex) {
                            LOG.error("error ref: {}", ref, ex);
                        }
                    }
                    return erl;
                }
            );

        });
    }

}
