/*
 * Checks each order and position operation end to end: a request goes through the harness's
 * ServiceRequester, a success reply (code 96, status "0") is awaited, and then the test polls
 * until DataCache shows the change and compares it with the server's MarketState and the DAO row
 * counts. The static helpers waitFor and buy are shared with HistoryOperationsTest. Each test logs
 * in on its own account (t6 to t11), so the server lists and DAO counts hold only that test's
 * deals.
 */
package net.lannevio.copymaster.MFConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.model.ItemListHolder;
import app.model.PositionRecord;
import app.model.PriceSnapshot;

import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.DeleteOrder;
import net.lannevio.copymaster.bean.MarketOrder;
import net.lannevio.copymaster.bean.MarketOrderBulk;
import net.lannevio.copymaster.bean.ModifyOrderResponse;
import net.lannevio.copymaster.bean.ModifyPosition;
import net.lannevio.copymaster.bean.NewPendingOrder;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.UpdateOrder;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.Position;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.MarketState;

/** Orders and positions through a bound FxMobileTraderService; each test trades on its own account. */
@RunWith(RobolectricTestRunner.class)
public class TradingOperationsTest {
    private ServiceHarness h;

    @After
    public void tearDown() throws Exception {
        if (h != null) {
            h.close();
        }
    }

    /**
     * Tests the condition before the deadline, so a condition that is already true returns at
     * once. An exception thrown by the condition propagates without retrying, and after 20 s an
     * AssertionError is thrown.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            Thread.sleep(50);
        }
    }

    /** Buys lots of EURUSD at the cached ask and waits until the position is cached. */
    static int buy(ServiceHarness h, double lots) throws InterruptedException {
        RecievePriceTick tick = h.tick("EURUSD");
        MarketOrder order = new MarketOrder("", "", "", "", "EURUSD", 0, lots, tick.getAsk(), 0f, 0f, 1000, 0, 0, tick.getPriceTag());
        order.setContractSize(100000);
        order.setSLGT(0);
        order.setTPGT(0);
        h.requester.placeMarketOrder(order);
        ProcessorReply reply = h.await(96, (ProcessorReply r) -> r.getStatusCode().equals("0"));
        String ticket = ((PriceSnapshot) reply.getPayload()).getOrderNo();
        waitFor(() -> DataCache.instance.getPosition(ticket) != null);
        return Integer.parseInt(ticket);
    }

    @Test
    public void marketOrderOpensAPosition() throws Exception {
        h = new ServiceHarness(true);
        h.login("t6");
        int ticket = buy(h, 0.5);
        // The server keys positions by the int ticket, and DataCache keys them by its String form.
        MarketState.Position server = h.stand.market.accounts.get("t6").positions.get(ticket);
        Position cached = DataCache.instance.getPosition(String.valueOf(ticket));
        assertEquals(0.5, cached.getVolume(), 1e-9);
        assertEquals(server.price, cached.getOpenPrice(), 1e-5);
        // One row, because this test opens only one position.
        assertEquals(1, App.getInstance().getDaoSession().getPositionDao().count());
        // The transition history row is found through SRef equal to the ticket string, and
        // unique() expects exactly one.
        assertNotNull(App.getInstance().getDaoSession().getTransitionHistoryDao().queryBuilder()
            .where(net.lannevio.tickcopy.sqlite.TransitionHistoryDao.Properties.SRef.eq(String.valueOf(ticket))).unique());
    }

    @Test
    public void pendingOrderIsCached() throws Exception {
        h = new ServiceHarness(true);
        h.login("t7");
        RecievePriceTick tick = h.tick("EURUSD");
        // The price is set 0.01 below the bid, and the later checks need the order to stay
        // working.
        NewPendingOrder order = new NewPendingOrder("EURUSD", 2, 0.2, tick.getBid() - 0.01f, 0f, 0f, 0, 0, 1);
        order.setContractSize(100000);
        h.requester.placePendingOrder(order);
        ProcessorReply reply = h.await(96, (ProcessorReply r) -> r.getStatusCode().equals("0"));
        String ticket = ((PositionRecord) reply.getPayload()).getOrderNo();
        waitFor(() -> DataCache.instance.getOrder(ticket) != null);
        Mt5Order cached = DataCache.instance.getOrder(ticket);
        assertEquals(2, (int) cached.getType());
        // The server keys working orders by the int ticket.
        assertEquals(h.stand.market.accounts.get("t7").working.get(Integer.parseInt(ticket)).price, cached.getPriceOrder(), 1e-5);
        assertEquals(1, App.getInstance().getDaoSession().getMt5OrderDao().count());
    }

    @Test
    public void closeRemovesThePosition() throws Exception {
        h = new ServiceHarness(true);
        h.login("t8");
        int ticket = buy(h, 0.3);
        RecievePriceTick tick = h.tick("EURUSD");
        MarketOrder close = new MarketOrder("", "", "", "", "EURUSD", 0, 0.3, tick.getBid(), 0f, 0f, 1000, ticket, 0, tick.getPriceTag());
        close.setContractSize(100000);
        h.requester.closeMarketOrder(close);
        assertEquals("0", h.<ProcessorReply>await(96, r -> r.getStatusCode().equals("0")).getStatusCode());
        // The cached position disappears first. The closed entry is awaited separately, since it
        // arrives on its own.
        waitFor(() -> DataCache.instance.getPosition(String.valueOf(ticket)) == null);
        assertTrue(h.stand.market.accounts.get("t8").positions.isEmpty());
        int liquidation = h.stand.market.accounts.get("t8").closed.get(0).liqId;
        waitFor(() -> DataCache.instance.getClosedPositions().stream().anyMatch(c -> c.getPositionID() == ticket));
        // The cached closed entry's ticket is the server's liquidation id, not the opening ticket.
        assertEquals(liquidation, (long) DataCache.instance.getClosedPositions().get(0).getTicket());
        assertEquals(1, App.getInstance().getDaoSession().getClosedPositionDao().count());
    }

    @Test
    public void bulkCloseClosesTheListedPositions() throws Exception {
        h = new ServiceHarness(true);
        h.login("t9");
        int first = buy(h, 0.1);
        int second = buy(h, 0.2);
        RecievePriceTick tick = h.tick("EURUSD");
        // The tickets are joined with a trailing "|", so tickets 5 and 6 give "5|6|". The volume
        // 0.3 is 0.1 plus 0.2.
        MarketOrderBulk bulk = new MarketOrderBulk("", "", "EURUSD", 0, 0.3, tick.getBid(), 1000, tick.getPriceTag(), first + "|" + second + "|");
        bulk.setContractSize(100000);
        h.requester.placeBulkMarketOrder(bulk);
        ProcessorReply reply = h.await(96, (ProcessorReply r) -> r.getStatusCode().equals("0"));
        // The reply payload lists one entry per closed position, which is 2 here.
        assertEquals(2, ((ItemListHolder) reply.getPayload()).getEntries().size());
        waitFor(() -> DataCache.instance.getPositions().isEmpty());
        assertTrue(h.stand.market.accounts.get("t9").positions.isEmpty());
    }

    @Test
    public void takeProfitAndStopLossReachThePosition() throws Exception {
        h = new ServiceHarness(true);
        h.login("t10");
        int ticket = buy(h, 0.1);
        RecievePriceTick tick = h.tick("EURUSD");
        // TP is 0.01 above the bid and SL 0.01 below it. ModifyPosition takes SL before TP.
        float tp = tick.getBid() + 0.01f, sl = tick.getBid() - 0.01f;
        h.requester.modifyPosition(new ModifyPosition("0", "EURUSD", ticket, sl, tp, 1, 1));
        assertEquals("0", h.<ProcessorReply>await(96, r -> r.getStatusCode().equals("0")).getStatusCode());
        // The buy sets no TP, so a positive TP shows the change has reached the cache.
        waitFor(() -> DataCache.instance.getPosition(String.valueOf(ticket)).getTP() > 0);
        Position cached = DataCache.instance.getPosition(String.valueOf(ticket));
        assertEquals(tp, cached.getTP(), 1e-5);
        assertEquals(sl, cached.getSL(), 1e-5);
    }

    @Test
    public void pendingOrderIsModifiedAndDeleted() throws Exception {
        h = new ServiceHarness(true);
        h.login("t11");
        RecievePriceTick tick = h.tick("EURUSD");
        NewPendingOrder order = new NewPendingOrder("EURUSD", 2, 0.2, tick.getBid() - 0.01f, 0f, 0f, 0, 0, 1);
        order.setContractSize(100000);
        h.requester.placePendingOrder(order);
        String ticket = ((PositionRecord) h.<ProcessorReply>await(96, r -> r.getStatusCode().equals("0")).getPayload()).getOrderNo();
        waitFor(() -> DataCache.instance.getOrder(ticket) != null);

        // The new price is 0.01 lower than the first one, so the price check below can tell the
        // update arrived.
        float price = tick.getBid() - 0.02f;
        UpdateOrder update = new UpdateOrder(Long.parseLong(ticket), "2", price, 0f, 0f, 0.4);
        update.setGoodTil(1);
        update.setContractSize(100000);
        h.requester.updateOrder(update);
        assertEquals("0", h.<ProcessorReply>await(96, r -> r.getStatusCode().equals("0")).getStatusCode());
        waitFor(() -> Math.abs(DataCache.instance.getOrder(ticket).getPriceOrder() - price) < 1e-5);
        MarketState.Order changed = h.stand.market.accounts.get("t11").working.get(Integer.parseInt(ticket));
        // 0.4 lots times contract size 100000 gives 40000.
        assertEquals(40000, changed.amount, 1e-9);
        assertEquals(1, changed.orderType);
        // The goodTil value of 1 set on the update shows up as the server's timeInForce of 1.
        assertEquals(1, changed.timeInForce);

        h.requester.deleteOrder(new DeleteOrder(Long.parseLong(ticket)));
        // Code 21 carries a ModifyOrderResponse, and a return code of 0 shows the delete was
        // accepted.
        assertEquals(0, h.<ModifyOrderResponse>await(21).getRtnCode());
        waitFor(() -> DataCache.instance.getOrder(ticket) == null);
        assertFalse(h.stand.market.accounts.get("t11").working.containsKey(Integer.parseInt(ticket)));
    }
}
