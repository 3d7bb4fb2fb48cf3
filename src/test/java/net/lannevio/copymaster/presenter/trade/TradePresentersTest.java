/*
 * Checks three trade presenters against the shared DataCache. PositionSummaryPresenter groups
 * positions per symbol and side, EntryOrderPresenter lists pending orders newest first, and
 * OrderEntryPresenter reports a stop-loss distance as a loss on both sides. The first two tests
 * log in over MF and place real requests through the harness's requester, then wait for the cached
 * positions or orders to grow before reading them. The third test fills DataCache by hand with a
 * symbol config and a tick instead.
 */
package net.lannevio.copymaster.presenter.trade;

import static net.lannevio.copymaster.presenter.Harness.await;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.PositionSummaryView;
import net.lannevio.copymaster.basic.StringCallback;
import net.lannevio.copymaster.bean.EnOrderType;
import net.lannevio.copymaster.bean.MarketOrder;
import net.lannevio.copymaster.bean.NewPendingOrder;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.presenter.Harness;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.PositionSummary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Positions and pending orders of an account trading through the MF service. */
@RunWith(RobolectricTestRunner.class)
public class TradePresentersTest {
    private Harness h;

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    private RecievePriceTick tick(String symbol) throws InterruptedException {
        // Ticks arrive asynchronously after login, so this blocks until the cache holds one for
        // the symbol.
        await(() -> DataCache.instance.getPriceTicks().get(symbol) != null);
        return DataCache.instance.getPriceTicks().get(symbol);
    }

    private void trade(String symbol, int type, double lots) throws InterruptedException {
        // The count is taken before sending, so a position that arrives quickly is still seen as
        // the one new entry.
        int before = DataCache.instance.getPositions().size();
        RecievePriceTick tick = tick(symbol);
        // Type 0 fills at the ask and any other type at the bid, both taken from the same tick.
        MarketOrder order = new MarketOrder("", "", "", "", symbol, type, lots, type == 0 ? tick.getAsk() : tick.getBid(),
            0f, 0f, 1000, 0, 0, tick.getPriceTag());
        // Needs a config for the symbol, otherwise get returns null and getContractSize throws a
        // NullPointerException.
        order.setContractSize(DataCache.getSymbolConfigs().get(symbol).getContractSize());
        order.setSLGT(0);
        order.setTPGT(0);
        h.requester.placeMarketOrder(order);
        await(() -> DataCache.instance.getPositions().size() == before + 1);
    }

    @Test
    public void positionSummaryGroupsBySymbolAndSideInQuoteOrder() throws Exception {
        h = new Harness();
        h.mfLogin();
        h.loadProductList();
        trade("XAUUSD", 0, 0.1);
        trade("EURUSD", 0, 0.1);
        trade("EURUSD", 0, 0.2);
        trade("EURUSD", 1, 0.3);
        // A one-element array, because the anonymous view can only capture effectively final
        // locals but still has to hand back its result.
        PositionSummary[][] shown = new PositionSummary[1][];
        PositionSummaryView view = new PositionSummaryView() {
            @Override public void onLoadResult(List<? extends PositionSummary> data) { shown[0] = data.toArray(new PositionSummary[0]); }
            @Override public void onLoadFailed(int code, String msg) { throw new AssertionError(msg); }
        };
        new PositionSummaryPresenter(view).loadData(false);
        // The results are read as soon as loadData returns with no await, so the view must have
        // been called by then. Four trades make three groups: EURUSD buy with 0.1+0.2=0.3 lots,
        // EURUSD sell with 0.3, and XAUUSD buy with 0.1. They come EURUSD before XAUUSD and buy
        // before sell. An amount of 30000 is 0.3 lots times a contract size of 100000.
        assertEquals(3, shown[0].length);
        assertEquals("EURUSD", shown[0][0].getSymbol());
        assertEquals(0, (int) shown[0][0].getType());
        assertEquals(0.3, shown[0][0].getVolume(), 1e-9);
        assertEquals(30000, shown[0][0].getAmount(), 1e-6);
        assertEquals(1, (int) shown[0][1].getType());
        assertEquals("XAUUSD", shown[0][2].getSymbol());
    }

    @Test
    public void pendingOrdersShowNewestFirst() throws Exception {
        h = new Harness();
        h.mfLogin();
        RecievePriceTick tick = tick("EURUSD");
        for (float offset : new float[] {0.01f, 0.02f}) {
            int before = DataCache.instance.getOrders().size();
            // Two pending EURUSD orders are placed 0.01 and 0.02 below the same bid, each with a
            // contract size of 100000.
            NewPendingOrder order = new NewPendingOrder("EURUSD", 2, 0.1, tick.getBid() - offset, 0f, 0f, 0, 0, 1);
            order.setContractSize(100000);
            h.requester.placePendingOrder(order);
            await(() -> DataCache.instance.getOrders().size() == before + 1);
            // Places the two orders more than a second apart, so the newest-first order isn't left
            // to a tie in their times.
            Thread.sleep(1100);
        }
        List<Mt5Order>[] shown = new List[1];
        new EntryOrderPresenter(orders -> shown[0] = orders).loadData();
        assertEquals(2, shown[0].size());
        // The order 0.02 below the bid was placed last, so newest first puts it at index 0.
        assertEquals(tick.getBid() - 0.02f, shown[0].get(0).getPriceOrder(), 1e-5);
    }

    @Test
    public void stopLossDistanceShowsALossOnBothSides() throws Exception {
        h = new Harness();
        SymbolConfig config = new SymbolConfig();
        config.setSymbol("XAUUSD");
        config.setDigits(2);
        config.setContractSize(100);
        config.setPoint(0.01f);
        DataCache.getSymbolConfigs().put("XAUUSD", config);
        RecievePriceTick tick = new RecievePriceTick();
        tick.setBid(1900f);
        tick.setAsk(1900.5f);
        DataCache.instance.getPriceTicks().put("XAUUSD", tick);
        String[] shown = new String[1];
        // A dynamic proxy implements StringCallback by recording only the showWarning text. Every
        // other call returns null, which suits void methods.
        StringCallback view = (StringCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {StringCallback.class},
            (proxy, method, args) -> {
                if (method.getName().equals("showWarning")) shown[0] = (String) args[0];
                return null;
            });
        OrderEntryPresenter presenter = new OrderEntryPresenter(view);
        presenter.setMetal("XAUUSD");
        presenter.loadSymbol("XAUUSD");
        presenter.setTicket(1);
        for (EnOrderType type : new EnOrderType[] {EnOrderType.OP_BUY, EnOrderType.OP_SELL}) {
            presenter.setOrderType(type);
            presenter.showProfit("50", 1f); // 50 points of 0.01 on 1 lot of 100
            // Both sides must show the same loss: a distance of 0.50 on 1 lot of 100 gives 50,
            // formatted with two decimals and a minus sign.
            assertEquals(type.name(), "-50.00", shown[0]);
        }
    }
}
