/*
 * Drives PriceService with hand-built session events and a TestScheduler. The first test sends a
 * contract list, a spread table and a tick for EURUSD, then advances virtual time so the batched
 * tick is emitted. It reduces all the actions into a ContractState and checks the size, the
 * decimals and the spread-adjusted prices. A later tick that carries only a high shows which
 * fields are kept. The second test points the contract search at a port where nothing listens and
 * checks that the callback still runs once, with an error.
 */
package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.account.ContractPrice;
import app.account.ContractState;
import app.stream.event.MarketEvent;
import app.stream.update.Action;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import app.model.Labeled;
import app.model.OrderListHolder;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import reactor.netty.http.client.HttpClient;

public class PriceServiceTest {

    @Test
    public void contractsSpreadsAndTicksBecomePrices() {
        PublishProcessor<MarketEvent> session = PublishProcessor.create();
        TestScheduler scheduler = new TestScheduler();
        AtomicLong received = new AtomicLong();
        // The AtomicLong counts received ticks; the TestScheduler makes the batch window move only
        // when the test advances it.
        PriceService service = new PriceService(Flowable.just(session), Flowable.empty(), scheduler, received);
        List<Action<?>> actions = new ArrayList<>();
        service.buildOutputs(Flowable.empty()).subscribe(actions::add);

        MarketEvent contracts = new MarketEvent(7, 1);
        // noitem gives the row count, and each field name ends with its row number, here 1.
        contracts.put("noitem", "1");
        contracts.put("_is1", "1");
        contracts.put("mkt1", "EURUSD");
        contracts.put("dp1", "4");
        contracts.put("cs1", "100000");
        MarketEvent spreads = new MarketEvent(7, 3);
        spreads.put("noitem", "1");
        spreads.put("mkt1", "EURUSD");
        spreads.put("bs1", "2");
        spreads.put("as1", "3");
        MarketEvent tick = new MarketEvent(7, 4);
        tick.put("mkt1", "EURUSD");
        tick.put("bid1", "1.1000");
        tick.put("ask1", "1.1002");
        tick.put("tag1", "t1");
        // The contract list and the spread table become actions at once; the tick waits for the
        // batch window.
        session.onNext(contracts);
        session.onNext(spreads);
        session.onNext(tick);
        // Ticks are batched for 200 ms before they become one price update.
        assertEquals(2, actions.size());
        scheduler.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        // After 200 ms of virtual time, the batched tick becomes the third action.
        assertEquals(3, actions.size());

        ContractState market = null;
        for (Action<?> action : actions) {
            // Reducing from a null state, in the order the actions were emitted, builds the
            // market.
            market = service.reduce(market, action);
        }

        assertEquals(4, market.getContracts().get("EURUSD").getDecimalPlace());
        assertEquals(100000, market.getContracts().get("EURUSD").getContractSize());
        // The spreads, given in points, are shifted by the 4 decimal places and added to the tick.
        ContractPrice price = market.getPrices().get("EURUSD");
        // With 4 decimals one point is 0.0001, so the bid is 1.1000 + 2 × 0.0001 = 1.1002 and the
        // ask is 1.1002 + 3 × 0.0001 = 1.1005.
        assertEquals(1.1002, price.getBid(), 1e-9);
        assertEquals(1.1005, price.getAsk(), 1e-9);
        assertEquals("t1", price.getTag());
        // Exactly one tick has been counted.
        assertEquals(1, received.get());

        // A later tick with only a high keeps the bid and ask.
        MarketEvent high = new MarketEvent(7, 4);
        high.put("mkt1", "EURUSD");
        high.put("hi1", "1.1010");
        session.onNext(high);
        scheduler.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        // Only the newest action is reduced onto the existing market.
        market = service.reduce(market, actions.get(actions.size() - 1));
        assertEquals(1.1002, market.getPrices().get("EURUSD").getBid(), 1e-9);
        assertEquals(1.1005, market.getPrices().get("EURUSD").getAsk(), 1e-9);
        // The high gets the same 2-point shift as the bid: 1.1010 + 0.0002 = 1.1012.
        assertEquals(1.1012, market.getPrices().get("EURUSD").getHigh(), 1e-9);
    }

    @Test
    public void searchReportsARefusedConnectionAsAnError() throws Exception {
        int port;
        // Opening and then closing a ServerSocket on port 0 yields a free port that nothing
        // listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<OrderListHolder> reply = new AtomicReference<>();
        AtomicReference<Labeled> error = new AtomicReference<>();
        PriceService.searchContracts(HttpClient.create().baseUrl("http://127.0.0.1:" + port), null, (r, e) -> {
            reply.set(r);
            error.set(e);
            // Counting down inside the callback lets the test wait with a time limit.
            done.countDown();
        });
        // The callback gets (null, error) when nothing listens, rather than never being called.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(reply.get());
        assertNotNull(error.get());
    }
}
