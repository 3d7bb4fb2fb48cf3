/*
 * Checks that the history lists the service fetches match what the server recorded. Each test logs
 * in on its own account, makes one deal (a buy, a pending order that is then deleted, or a buy
 * that is then closed), requests the matching list, and compares the first entry with the
 * MarketState record. A harness built with the backup-service flag set carries each test, and
 * tearDown closes it.
 */
package net.lannevio.copymaster.MFConnection;

import static net.lannevio.copymaster.MFConnection.TradingOperationsTest.buy;
import static org.junit.Assert.assertEquals;

import app.model.PositionRecord;

import java.util.List;

import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply;
import net.lannevio.copymaster.bean.DeleteOrder;
import net.lannevio.copymaster.bean.MarketOrder;
import net.lannevio.copymaster.bean.NewPendingOrder;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.sqlite.CancelledOrder;
import net.lannevio.copymaster.sqlite.ClosedPosition;
import net.lannevio.copymaster.sqlite.ExecutedOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** Executed and cancelled orders and closed positions, asked of the server through a bound FxMobileTraderService. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOperationsTest {
    /**
     * Stays null until a test builds it, so tearDown closes only a harness whose constructor
     * finished.
     */
    private ServiceHarness h;

    @After
    public void tearDown() throws Exception {
        if (h != null) {
            h.close();
        }
    }

    @Test
    public void executedOrdersListTheDeal() throws Exception {
        h = new ServiceHarness(true);
        h.login("t12");
        int ticket = buy(h, 0.4);
        h.requester.requestExecutedOrders(0, "", "");
        // The non-empty predicate skips any empty list posted under this code, so the wait goes on
        // for up to 20 s until the deal shows up.
        List<ExecutedOrder> list = h.await(99, (List<ExecutedOrder> l) -> !l.isEmpty());
        // The expected price comes from the server's executed record under the same ticket, not
        // from the ask the order was sent with.
        MarketState.Order server = h.stand.market.accounts.get("t12").executed.get(ticket);
        assertEquals(ticket, list.get(0).getTicket());
        assertEquals(0.4, list.get(0).getVolume(), 1e-9);
        assertEquals(server.exPrice, list.get(0).getPrice(), 1e-5);
    }

    @Test
    public void cancelledOrdersListTheDeletedOrder() throws Exception {
        h = new ServiceHarness(true);
        h.login("t13");
        RecievePriceTick tick = h.tick("EURUSD");
        // The order must still be working when deleteOrder is sent, and its price is set 0.01
        // above the current ask.
        NewPendingOrder order = new NewPendingOrder("EURUSD", 3, 0.1, tick.getAsk() + 0.01f, 0f, 0f, 0, 0, 1);
        // 100000 is the EURUSD contract size that the login test finds in DataCache.
        order.setContractSize(100000);
        h.requester.placePendingOrder(order);
        // A pending order's reply payload is a PositionRecord, while a market order's is a
        // PriceSnapshot, and both give the ticket as a String.
        String ticket = ((PositionRecord) h.<ProcessorReply>await(96, r -> r.getStatusCode().equals("0")).getPayload()).getOrderNo();
        // The delete is sent only once the order is in DataCache, so the client already holds the
        // ticket it cancels.
        TradingOperationsTest.waitFor(() -> net.lannevio.copymaster.basic.DataCache.instance.getOrder(ticket) != null);
        h.requester.deleteOrder(new DeleteOrder(Long.parseLong(ticket)));
        // Consumes the delete reply, which is code 21 carrying a ModifyOrderResponse as
        // TradingOperationsTest checks, so it cannot match a later wait.
        h.await(21);
        h.requester.requestCancelledOrders(0, "", "");
        List<CancelledOrder> list = h.await(98, (List<CancelledOrder> l) -> !l.isEmpty());
        // The cancelled entry stores the ticket as an int, so the String ticket is parsed before
        // comparing.
        assertEquals(Integer.parseInt(ticket), list.get(0).getTicket());
        assertEquals(false, list.get(0).getIsBuy());
    }

    @Test
    public void closedPositionsListTheClosedOne() throws Exception {
        h = new ServiceHarness(true);
        h.login("t14");
        int ticket = buy(h, 0.2);
        RecievePriceTick tick = h.tick("EURUSD");
        // Closing is a MarketOrder at the bid for the full 0.2 lots, with the open ticket passed
        // in the position argument.
        MarketOrder close = new MarketOrder("", "", "", "", "EURUSD", 0, 0.2, tick.getBid(), 0f, 0f, 1000, ticket, 0, tick.getPriceTag());
        close.setContractSize(100000);
        h.requester.closeMarketOrder(close);
        h.await(96, (ProcessorReply r) -> r.getStatusCode().equals("0"));
        h.requester.requestClosePositions(0, "", "");
        List<ClosedPosition> list = h.await(97, (List<ClosedPosition> l) -> !l.isEmpty());
        // Account t14 is used only here, so its first closed record is this position.
        MarketState.Closed server = h.stand.market.accounts.get("t14").closed.get(0);
        ClosedPosition closed = list.get(0);
        // A closed entry carries two ids: the position id is the opening ticket, and the ticket is
        // the server's liquidation id.
        assertEquals(ticket, (long) closed.getPositionID());
        assertEquals(server.liqId, (long) closed.getTicket());
        assertEquals(server.openPrice, closed.getOpenPrice(), 1e-5);
        assertEquals(server.closePrice, closed.getClosedPrice(), 1e-5);
        assertEquals(server.pl, closed.getProfit(), 0.01);
        assertEquals(0, (int) closed.getType());
    }
}
