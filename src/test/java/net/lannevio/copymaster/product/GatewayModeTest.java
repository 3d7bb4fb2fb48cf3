/*
 * Runs the gateway path end to end against the market state the harness holds. Each test saves the
 * product list fetched over HTTP, logs in over HTTP, seeds the account with a held position, and
 * only then starts ProductService and waits until it is ready. Requests go out through
 * ProductService.sendRequest, and their answers are picked from the harness's recorded events by
 * event code. Each test disconnects ProductService in finally, which runs after try-with-resources
 * has already closed the harness.
 */
package net.lannevio.copymaster.product;

import static net.lannevio.copymaster.presenter.Harness.await;
import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.basic.ProductService;
import net.lannevio.copymaster.bean.ChangePassword;
import net.lannevio.copymaster.bean.DeleteOrder;
import net.lannevio.copymaster.bean.LoginParam;
import net.lannevio.copymaster.bean.MarketOrder;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.ModifyOrderResponse;
import net.lannevio.copymaster.bean.ModifyPosition;
import net.lannevio.copymaster.bean.NewPendingOrder;
import net.lannevio.copymaster.bean.NewMarketOrderResult;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.RequestType;
import net.lannevio.copymaster.presenter.Harness;
import net.lannevio.copymaster.sqlite.Product;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** Gateway mode on the stand-ins: HTTP login, then ProductService and ProductManager over the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayModeTest {

    @Test
    public void downloadTickAndMarketOrderOverTheHub() throws Exception {
        try (Harness h = new Harness()) {
            saveProductList(h);
            LoginParam login = h.gatewayLogin();
            MarketState market = h.stand.market;
            MarketState.Account a = market.accounts.get(login.getAccountId());
            MarketState.Position held = hold(market, a);
            MarketState.Order pending = new MarketState.Order();
            // Seeding is done under the market's lock, as hold does, so it doesn't interleave with
            // other access to the account maps.
            synchronized (market) {
                pending.id = market.nextId();
                pending.contract = "XAUUSD";
                pending.buy = pending.limit = true;
                pending.price = 100;
                pending.amount = 10;
                pending.created = pending.amended = LocalDateTime.now();
                a.working.put(pending.id, pending);
            }

            ProductService.start(h.app);
            // The account, positions and orders are read from the cache and repository only after
            // the service reports ready.
            await(() -> ProductService.isReady());
            assertEquals(a.id, DataCache.instance.getAccount().getAccountNo());
            // tickets() sorts, so the comparison doesn't depend on the order the repository
            // returns.
            assertEquals(List.of((long) held.id), tickets(ProductRepository.getPositions()));
            assertEquals((long) pending.id, (long) ProductRepository.getOrders().get(0).getTicket());

            RecievePriceTick tick = (RecievePriceTick) next(h, 10, "EURUSD");
            float profit = ProductManager.Companion.getPositionProfit(held.id);
            // The held position is 10000 units long, so profit is (bid − open price) × 10000. For
            // example, a bid 0.0005 above the open gives 5.00. The 0.02 tolerance allows for float
            // rounding.
            assertEquals((tick.getBid() - held.price) * 10000, profit, 0.02);
            MarketOrder order = new MarketOrder(a.id, "", "", login.getAccessToken(), "EURUSD", 0, 0.1, tick.getAsk(),
                0f, 0f, 1000, 0, 0, "");
            NewMarketOrderResult result = (NewMarketOrderResult) request(h, 18, RequestType.CREATE_TRADE, order);
            // The reply event can arrive before the repository is updated, so this waits for the
            // second position.
            await(() -> ProductRepository.getPositions().size() == 2);
            assertEquals(10009, result.getRtnCode());
            // The expected list puts held.id first, so after tickets() sorts, held.id must be
            // smaller than the new ticket.
            assertEquals(List.of((long) held.id, result.getTicket()), tickets(ProductRepository.getPositions()));
        } finally {
            ProductService.disconnect(null);
        }
    }

    @Test
    public void pendingOrderStopsDeletionAndPasswordOverTheHub() throws Exception {
        try (Harness h = new Harness()) {
            saveProductList(h);
            LoginParam login = h.gatewayLogin();
            MarketState market = h.stand.market;
            MarketState.Account a = market.accounts.get(login.getAccountId());
            MarketState.Position held = hold(market, a);
            ProductService.start(h.app);
            // Also waits for a EURUSD tick, because the pending order and the stops below are
            // priced off its bid.
            await(() -> ProductService.isReady() && DataCache.instance.getPriceTicks().get("EURUSD") != null);
            float bid = DataCache.instance.getPriceTicks().get("EURUSD").getBid();

            NewMarketOrderResult placed = (NewMarketOrderResult) request(h, 18,
                RequestType.CREATE_ORDER, new NewPendingOrder("EURUSD", 2, 0.1, bid - 0.01f, 0f, 0f, 0, 0, 1));
            assertEquals(10009, placed.getRtnCode());
            await(() -> ProductRepository.getOrders().size() == 1);
            assertEquals(placed.getTicket(), (long) ProductRepository.getOrders().get(0).getTicket());

            ModifyOrderResponse stops = (ModifyOrderResponse) request(h, 17,
                RequestType.TRADE_STOP_LIMIT, new ModifyPosition("", "EURUSD", held.id, bid - 0.005f, bid + 0.005f, 0, 0));
            assertEquals(0, stops.getRtnCode());
            await(() -> ProductRepository.getPositions().get(0).getSL() == bid - 0.005f);
            assertEquals(bid + 0.005f, ProductRepository.getPositions().get(0).getTP(), 1e-6);

            assertEquals(0, ((ModifyOrderResponse) request(h, 21, RequestType.TRADE_CLOSE_ORDER, new DeleteOrder(placed.getTicket()))).getRtnCode());
            await(() -> ProductRepository.getOrders().isEmpty());

            // A wrong old password is rejected with a nonzero code and changes nothing. The
            // matching one returns 0 and updates the account in the market state.
            assertEquals(3006, ((ModifyOrderResponse) request(h, 17, RequestType.CHANGE_PASSWORD, new ChangePassword(a.id, "wrong", "pw2"))).getRtnCode());
            assertEquals(0, ((ModifyOrderResponse) request(h, 17, RequestType.CHANGE_PASSWORD, new ChangePassword(a.id, "pw", "pw2"))).getRtnCode());
            assertEquals("pw2", a.password);
        } finally {
            ProductService.disconnect(null);
        }
    }

    /** A long position of 0.1 lot EURUSD that the account holds before it connects to the hub. */
    private static MarketState.Position hold(MarketState market, MarketState.Account a) {
        MarketState.Position held = new MarketState.Position();
        synchronized (market) {
            held.id = market.nextId();
            held.contract = "EURUSD";
            held.buy = true;
            held.qty = 10000;
            held.price = market.contracts.get("EURUSD").ask();
            held.opened = LocalDateTime.now();
            a.positions.put(held.id, held);
        }
        return held;
    }

    /** Waits for an event of that code about this symbol (a price tick); its payload. */
    private static Object next(Harness h, int code, String symbol) throws Exception {
        Object[] found = new Object[1];
        // reduce((x, y) -> y) keeps the latest matching event. The cast only runs on events whose
        // code matched, because && short-circuits.
        await(() -> {
            // Streams the event list while holding its lock, as every reader here does.
            synchronized (h.events) {
                h.events.stream().filter(e -> e.getCode() == code && ((RecievePriceTick) e.getMsg()).getSymbol().equals(symbol))
                    .reduce((x, y) -> y).ifPresent(e -> found[0] = e.getMsg());
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sends a request through ProductService and waits for the next event of that code; its payload. */
    private static Object request(Harness h, int code, RequestType type, Object request) throws Exception {
        // Counting first means an older event with the same code can't satisfy the wait.
        long before = count(h, code);
        assertEquals(0, ProductService.sendRequest(null, type, request));
        await(() -> count(h, code) > before);
        // Once the count has grown, the last event with that code is taken as the reply. This
        // assumes only one new event with that code has arrived.
        Object last = null;
        synchronized (h.events) {
            for (MessageEvent<?> e : h.events) {
                if (e.getCode() == code) {
                    last = e.getMsg();
                }
            }
        }
        return last;
    }

    private static long count(Harness h, int code) {
        synchronized (h.events) {
            return h.events.stream().filter(e -> e.getCode() == code).count();
        }
    }

    /** The products the hub's records are kept for, from the gateway's product list as the guest start stores them. */
    private static void saveProductList(Harness h) throws Exception {
        // Fetches the gateway's product list, whose body holds a "data" array with one object per
        // product.
        String body = new OkHttpClient().newCall(new Request.Builder().url(h.app.getProductListUrl()).build()).execute().body().string();
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject p = data.getJSONObject(i);
            // quoteName fills both of the first two fields, and each product keeps its index in
            // the list as a long.
            products.add(new Product(p.getString("quoteName"), p.getString("quoteName"), p.getString("name"), p.getString("nameEn"),
                p.getString("nameTc"), p.getString("chartCode"), p.getString("url"), true, p.getInt("isDefault"), (long) i, 0, null));
        }
        ProductRepository.saveProducts(products);
    }

    private static List<Long> tickets(List<net.lannevio.copymaster.sqlite.Position> positions) {
        List<Long> list = new ArrayList<>();
        positions.forEach(p -> list.add(p.getTicket()));
        // A null comparator sorts the tickets in ascending natural order.
        list.sort(null);
        return list;
    }
}
