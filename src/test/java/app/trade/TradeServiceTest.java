/*
 * Checks that TradeService turns position and order pushes from the session into actions, and that
 * reducing them fills a TradeRepository. Two positions and one working order arrive, then a
 * further row removes one of the positions. Reducing every action from a null state must leave one
 * open position and put the removed one under deleted positions. The order must come out with its
 * fields and its liquidation reference parsed.
 */
package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.AccountLogin;
import app.account.AccountRepository;
import app.account.OrderRecord;
import app.account.PortfolioSnapshot;
import app.account.Position;
import app.account.TradeRepository;
import app.stream.event.MarketEvent;
import app.stream.update.Action;
import io.netty.buffer.Unpooled;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class TradeServiceTest {

    @Test
    public void positionAndOrderPushesFillTheTrades() {
        PublishProcessor<MarketEvent> session = PublishProcessor.create();
        // A conversion rate of 1 leaves money values unchanged.
        AccountLogin login = AccountLogin.builder().setConvRate(1).setConvRateOP("M").build();
        // The BehaviorProcessor holds the current store state, so the service sees the login as
        // soon as it subscribes.
        BehaviorProcessor<StoreSubscriber.StateUpdate<PortfolioSnapshot>> store = BehaviorProcessor.createDefault(
                new StoreSubscriber.StateUpdate<>(PortfolioSnapshot.builder()
                        .accountState(AccountRepository.builder().setLogin(login).build()).build(), null));
        // Schedulers.trampoline runs work on the calling thread, so all the actions are collected
        // before the reduce loop.
        TradeService service = new TradeService(Flowable.just(session), store,
                new AtomicReference<>(Unpooled.buffer()), "", Schedulers.trampoline());
        List<Action<?>> actions = new ArrayList<>();
        service.buildOutputs(Flowable.empty()).subscribe(actions::add);

        MarketEvent positions = new MarketEvent(8, 7);
        // noitem 2 makes rows 1 and 2 the ones that are read.
        positions.put("noitem", "2");
        putPosition(positions, 1, "501", "B", "1.1000", "10000");
        putPosition(positions, 2, "502", "S", "1.2000", "20000");
        MarketEvent orders = new MarketEvent(8, 2);
        orders.put("noitem", "1");
        orders.put("ono1", "601");
        orders.put("b/s1", "S");
        orders.put("ac1", "EURUSD");
        orders.put("price1", "1.2500");
        orders.put("amount1", "5000");
        orders.put("s/l1", "0");
        orders.put("gt1", "1");
        // liqref links this order to position 501 with 5000 units, which is read back as the first
        // liquidation reference.
        orders.put("liqref1", "501|5000");
        session.onNext(positions);
        session.onNext(orders);
        // A row marked _is=3 removes the position.
        MarketEvent closed = new MarketEvent(8, 7);
        closed.put("noitem", "1");
        closed.put("ono1", "502");
        closed.put("_is1", "3");
        // Row 1 of this push is position 502, marked with _is 3.
        session.onNext(closed);

        TradeRepository trades = null;
        for (Action<?> action : actions) {
            // Each action is applied in order, starting from null.
            trades = service.reduce(trades, action);
        }

        assertEquals(1, trades.getPositions().size());
        Position buy = trades.getPositions().get(501);
        assertTrue(buy.isBuy());
        assertEquals("EURUSD", buy.getContract());
        assertEquals(1.1, buy.getEntryPrice(), 1e-9);
        assertEquals(10000, buy.getQuantity(), 1e-9);
        // Position 502 is moved to the deleted positions rather than simply disappearing.
        assertTrue(trades.getDeletedPositions().containsKey(502));

        OrderRecord order = trades.getWorkingOrders().get(601);
        assertFalse(order.isBuyOrSell());
        assertEquals("EURUSD", order.getContractCode());
        assertEquals(1.25, order.getRequestPrice(), 1e-9);
        assertEquals(5000, order.getAmount(), 1e-9);
        assertTrue(order.isLimitOrStop());
        assertEquals(501, order.getLiquidation().get(0).getRef());
    }

    /**
     * Fills row i with the keys the service parses for a position, and sets the six money keys for
     * that row to 0.
     */
    private static void putPosition(MarketEvent e, int i, String ono, String side, String price, String qty) {
        e.put("ono" + i, ono);
        e.put("b/s" + i, side);
        e.put("ic" + i, "EURUSD");
        e.put("ac" + i, "EURUSD");
        e.put("ed" + i, "2024-01-02 10:00:00");
        e.put("ep" + i, price);
        e.put("qty" + i, qty);
        e.put("sync" + i, "1");
        for (String money : new String[] {"com", "st", "in", "nm", "hm", "lm"}) {
            e.put(money + i, "0");
        }
    }
}
