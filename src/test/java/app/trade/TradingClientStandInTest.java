/*
 * Drives the trading client from init and login through deals, orders, stops, liquidations,
 * password change, histories, the watch list and contract search, against the in-process StandIns
 * servers. The class holds a shared RequestService logged in once as demo1, and most tests use it,
 * each on its own contract. A few tests build their own TradingClient4 for live1 and close it at
 * the end. Helpers block on Single results with a 10 s timeout, turn callback operations into
 * futures, and poll the client's store until asynchronous updates arrive. Tests write MarketState
 * under its lock, then compare what the client reports with that state.
 */
package app.trade;

import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.account.Position;
import app.model.AccountState;
import app.model.ExecutionRecord;
import app.model.KeyedItem;
import app.model.Labeled;
import app.model.LineItem;
import app.model.PositionBase;
import app.model.PriceSnapshot;
import app.model.PositionRecord;
import app.model.TagDetail;
import app.model.TagRecord;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MarketState;
import stubs.StandIns;
import stubs.TradeServer;

/** app.trade's trade session (ExchangeClient, and TradingClient for a login) against the stand-ins. */
public class TradingClientStandInTest {
    /**
     * Started once for the class; config reads its trade, price and HTTPS ports after start, so
     * those ports are only known at run time.
     */
    private static StandIns stand;
    /** Logged in as demo1; each test trades its own contract, so the tests do not meet. */
    private static RequestService rs;

    @BeforeClass
    public static void start() throws Exception {
        // init must finish before login, and get blocks on each, so a failure at either step fails
        // the whole class before any test runs.
        stand = StandIns.start(0, 0, 0);
        rs = TradingClient.createRequestService(config(stand));
        get(rs.init());
        get(rs.login(login("demo1", "demo1234")));
    }

    @AfterClass
    public static void stop() throws Exception {
        if (rs != null) {
            rs.close();
        }
        stand.close();
    }

    /** A client of the stand-ins, as the app configures one. */
    public static ClientConfig config(StandIns stand) throws Exception {
        TradeServer.Keys k = new TradeServer.Keys();
        return ClientConfig.builder().withAddress("127.0.0.1").withPort(stand.tradePort)
            .withPriceAgentAddress("127.0.0.1").withPriceAgentPort(stand.pricePort)
            .withHost("127.0.0.1").withHostPort(stand.httpsPort).withBackupHost("127.0.0.1").withBackupPort(stand.httpsPort)
            .withMessageKeyIV(k.messageKeyIV).withMessageKeySecret(k.messageKeySecret).withTradeKey(k.tradeKey)
            .withBase64InputStreamFactory(Base64InputStream::new).withDeflateCompressorInputStreamFactory(DeflateCompressorInputStream::new)
            .withTrustManagerFactory(StandIns.trustManagerFactory()).withTerminalType(TerminalType.Android).withMachineIdentifier("test").build();
    }

    public static LoginRequestImpl login(String user, String password) {
        return LoginRequestImpl.builder().withUsername(user).withPassword(password).withLoginType(2).build();
    }

    public static <T> T get(SingleSource<T> source) {
        // blockingGet throws on an error or on the 10 s timeout, so a hung operation fails the
        // test instead of blocking it.
        return Single.wrap(source).timeout(10, SECONDS).blockingGet();
    }

    /** The ApiException that the operation fails with. */
    static ApiException refusal(SingleSource<?> source) {
        // The ApiException is expected as the cause of the RuntimeException that get throws. A
        // timeout, or a failure with a different cause, makes this assertion or the cast fail.
        return (ApiException) assertThrows(RuntimeException.class, () -> get(source)).getCause();
    }

    /** Runs an operation of callback form and returns its reply. */
    static <T> T call(Consumer<BiConsumer<T, Labeled>> operation) throws Exception {
        // A future adapts the callback: the first call to the BiConsumer completes it, with the
        // value or with an AssertionError built from the status code and the message.
        CompletableFuture<T> reply = new CompletableFuture<>();
        operation.accept((value, error) -> {
            if (error != null) {
                reply.completeExceptionally(new AssertionError(error.getStatusCode() + " " + error.getErrorMessage()));
            } else {
                reply.complete(value);
            }
        });
        // If the reply was failed, the AssertionError surfaces wrapped in an ExecutionException;
        // if no reply comes within 10 s, a TimeoutException is thrown.
        return reply.get(10, SECONDS);
    }

    /** Polls until the supplier gives something other than null or false. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // The deadline uses nanoTime, and the sleep sits in the update clause, so the first check
        // runs at once and later checks come about every 10 ms.
        for (long end = System.nanoTime() + SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(10)) {
            T v = value.get();
            // Boolean conditions count as reached only when true; any other non-null value, for
            // example a found position, is returned as it is.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        fail("not reached in 10 s");
        // Never reached, because fail throws; the compiler still needs a return here.
        return null;
    }

    static PositionBase position(Object client, String no) {
        // Accepts either client type. Each entry must be an OpenPositionImpl that wraps a
        // Position, or the casts throw.
        List<PositionBase> positions = client instanceof RequestService ? ((RequestService) client).getPositionProviders()
            : ((TradingClient4) client).positions();
        // Matches the wrapped position id, as a string, against no. Callers pass a deal's order
        // number, so a deal's order number is also its position id.
        return positions.stream().filter(p -> no.equals(String.valueOf(((Position) ((OpenPositionImpl) p).getDelegate()).getPositionId())))
            .findFirst().orElse(null);
    }

    static ExecutionRecord working(String no) {
        // Returns null once the order is no longer working, which lets await wait for a cancel.
        return rs.positionRows().stream().filter(o -> no.equals(String.valueOf(o.getOrderNo()))).findFirst().orElse(null);
    }

    /** Buys amount at the ask and waits for the position. */
    static PriceSnapshot open(String code, double amount) throws InterruptedException {
        // The current quote supplies both the ask and its tag, and the deal is sent with that
        // pair.
        TagRecord price = rs.findContract(code);
        PriceSnapshot deal = get(rs.addDeal(AddDealRequest.builder().setContractCode(code).setBuyOrSell(true)
            .setPrice(price.getAsk()).setPriceTag(price.getTag()).setAmount(amount).build()));
        // The deal reply can arrive before the store holds the position, so this waits for the
        // position before returning.
        await(() -> position(rs, deal.getOrderNo()));
        return deal;
    }

    /**
     * Builds a filled EURUSD limit buy of 1000 at 1.08, with all three timestamps set to at; a
     * caller that needs a working order clears done.
     */
    static MarketState.Order order(int id, LocalDateTime at) {
        MarketState.Order o = new MarketState.Order();
        o.id = id;
        o.contract = "EURUSD";
        o.buy = o.limit = true;
        o.price = o.exPrice = 1.08;
        o.amount = o.exAmount = 1000;
        o.created = o.amended = o.done = at;
        return o;
    }

    @Test
    public void loginFillsStoreWithAccountPositionsOrdersAndPrices() throws Exception {
        // A position and a working order are seeded for live1 before its client logs in, so the
        // login sync alone must bring both into the store.
        MarketState.Position p = new MarketState.Position();
        p.id = stand.market.nextId();
        p.contract = "XAUUSD";
        p.buy = true;
        p.qty = 10;
        p.price = 2340.5;
        p.opened = LocalDateTime.now();
        MarketState.Order o = order(stand.market.nextId(), LocalDateTime.now());
        o.done = null;
        synchronized (stand.market) {
            stand.market.accounts.get("live1").positions.put(p.id, p);
            stand.market.accounts.get("live1").working.put(o.id, o);
        }
        try (TradingClient4 c = TradingClient.newClient4(config(stand))) {
            get(c.init());
            get(c.login(login("live1", "live1234")));
            assertEquals("live1", c.summary().getAccount());
            assertEquals(50000, c.account().getBalance(), 0);
            PositionBase held = position(c, String.valueOf(p.id));
            assertEquals("XAUUSD", held.getContractCode());
            assertEquals(10, held.getQuantity(), 0);
            assertEquals(2340.5, held.getOpenPrice(), 0);
            // Exactly one working order is expected, the seeded one.
            assertEquals(List.of(o.id), c.positionRows().stream().map(ExecutionRecord::getOrderNo).collect(toList()));
            assertEquals(5, c.quotes().size());
            TagRecord eur = c.findContract("EURUSD");
            // The EURUSD spread has to be 0.00015; the 1e-9 tolerance absorbs floating-point error
            // in the subtraction.
            assertEquals(0.00015, eur.getAsk() - eur.getBid(), 1e-9);
        }
    }

    @Test
    public void loginReplyGivesLimitsAndThePriceAgentWhenNoneIsConfigured() throws Exception {
        // The list can be added to while await streams over it without a
        // ConcurrentModificationException.
        List<ConnectionEvent> events = new CopyOnWriteArrayList<>();
        // Neither a price agent address nor a port is configured, so the only way this client can
        // connect to the agent is through the login reply.
        try (TradingClient4 c = TradingClient.newClient4(config(stand).toBuilder().withPriceAgentAddress(null).withPriceAgentPort(0).build())) {
            // The listener is registered before init, so no connection event can be missed.
            c.subscribeUpdates(e -> {
                if (e instanceof ConnectionEvent) {
                    events.add((ConnectionEvent) e);
                }
            });
            get(c.init());
            AccountState reply = get(c.login(login("live1", "live1234")));
            assertEquals(20, reply.getMaxCount());
            assertEquals(50, reply.getAccountLimit());
            await(() -> events.stream().anyMatch(ConnectionEvent::isPriceAgentConnected));
        }
    }

    @Test
    public void wrongPasswordRefusedWithServerMessage() throws Exception {
        try (TradingClient4 c = TradingClient.newClient4(config(stand))) {
            get(c.init());
            // The login must fail with the server's status code "102" and its exact message text.
            ApiException e = refusal(c.login(login("live1", "wrong123")));
            assertEquals("102", e.getStatusCode());
            assertEquals("wrong password", e.getMessage());
        }
    }

    @Test
    public void marketDealOpensPosition() throws Exception {
        PriceSnapshot deal = open("EURUSD", 3000);
        PositionBase p = position(rs, deal.getOrderNo());
        assertTrue(p.isBuy());
        assertEquals(3000, p.getQuantity(), 0);
        assertEquals(deal.getExecutedPrice(), p.getOpenPrice(), 0);
        assertEquals(stand.market.accounts.get("demo1").positions.get(Integer.parseInt(deal.getOrderNo())).price, p.getOpenPrice(), 0);
    }

    @Test
    public void pendingOrderWorksIsAmendedThenCancelled() throws Exception {
        // A limit buy 0.01 below the bid, rounded to 5 places (for example a bid of 1.08 gives
        // 1.07), is expected to stay working.
        double below = MarketState.round(rs.findContract("EURUSD").getBid() - 0.01, 5);
        PositionRecord order = get(rs.addOrder(AddOrderRequest.builder().setContractCode("EURUSD").setBuyOrSell(true)
            .setLimitOrStop(true).setPrice(below).setAmount(1000).build()));
        String no = order.getOrderNo();
        // The row shows up asynchronously, so this waits for it before comparing the requested
        // price.
        assertEquals(below, await(() -> working(no)).getRequestPrice(), 1e-9);
        get(rs.editOrder(EditOrderRequest.builder().orderNo(no).price(below - 0.001).amount(2000).build()));
        // The edit lowers the price by 0.001 and raises the amount from 1000 to 2000. The edit is
        // judged done once the row shows the new amount.
        await(() -> working(no).getAmount() == 2000);
        get(rs.cancelOrder(CancelOrderRequestImpl.builder().orderNo(no).build()));
        // A cancel is complete once the row has left the working list and the order number appears
        // in positionIds().
        await(() -> working(no) == null && rs.positionIds().contains(no));
    }

    @Test
    public void takeProfitAndStopLossSetOnPosition() throws Exception {
        PriceSnapshot deal = open("GBPUSD", 1000);
        double bid = rs.findContract("GBPUSD").getBid();
        get(rs.editDealOCOPair(EditDealOCOPairRequest.builder().setOrderNo(deal.getOrderNo())
            .setTakeProfitPresent(true).setTakeProfitPrice(bid + 0.01).setStopLossPresent(true).setStopLossPrice(bid - 0.01).build()));
        // Take-profit and stop-loss may reach the store in separate updates, so the wait lasts
        // until both are above zero.
        PositionBase p = await(() -> {
            PositionBase x = position(rs, deal.getOrderNo());
            return x.getTakeProfitPrice() > 0 && x.getStopLossPrice() > 0 ? x : null;
        });
        // The expected prices are the requested ones, bid plus or minus 0.01, rounded to 5 places.
        assertEquals(MarketState.round(bid + 0.01, 5), p.getTakeProfitPrice(), 1e-9);
        assertEquals(MarketState.round(bid - 0.01, 5), p.getStopLossPrice(), 1e-9);
    }

    @Test
    public void positionPartlyLiquidated() throws Exception {
        PriceSnapshot deal = open("AUDUSD", 2000);
        TagRecord price = rs.findContract("AUDUSD");
        // Closes 1000 of the 2000 at the bid; the reply's open reference must name the position
        // that was cut.
        LineItem liq = get(rs.liquidate(LiquidateRequest.builder().setOrderNo(deal.getOrderNo()).setPrice(price.getBid())
            .setPriceTag(price.getTag()).setAmount(1000).build()));
        assertEquals(deal.getOrderNo(), liq.getOpenRef());
        await(() -> position(rs, deal.getOrderNo()).getQuantity() == 1000);
    }

    @Test
    public void severalPositionsLiquidatedAtOnce() throws Exception {
        // The two XAGUSD buys total 150, which equals the amount liquidated below, so both
        // positions must close.
        String first = open("XAGUSD", 100).getOrderNo();
        String second = open("XAGUSD", 50).getOrderNo();
        TagRecord price = rs.findContract("XAGUSD");
        List<LineItem> entries = get(rs.liquidateMultiple(LiquidateMultipleRequest.builder().setContractCode("XAGUSD").setBuyOrSell(true)
            .setPrice(price.getBid()).setPriceTag(price.getTag()).setAmount(150).setLiquidationMethod(1).build())).getEntries();
        // The entries must come back in opening order, first and then second.
        assertEquals(List.of(first, second), entries.stream().map(LineItem::getOpenRef).collect(toList()));
        await(() -> position(rs, first) == null && position(rs, second) == null);
    }

    @Test
    public void passwordChangedButRefusedWhenTooShort() {
        // The four-character "ab12" is refused with INVALID_LENGTH. No other test logs in as demo1
        // again, so the password that stays changed does not affect them.
        assertEquals("INVALID_LENGTH", refusal(rs.changePassword(ChangePasswordRequest.builder()
            .setOldPassword("demo1234").setNewPassword("ab12").build())).getStatusCode());
        get(rs.changePassword(ChangePasswordRequest.builder().setOldPassword("demo1234").setNewPassword("demo5678").build()));
        assertEquals("demo5678", stand.market.accounts.get("demo1").password);
    }

    @Test
    public void historiesReturnedForDateRange() {
        // Seeds two orders from three days ago, one executed order ten days ago (then minus 7
        // days), and one closed position with a profit or loss of 10.
        LocalDateTime then = LocalDateTime.now().minusDays(3);
        MarketState.Order executed = order(stand.market.nextId(), then);
        MarketState.Order cancelled = order(stand.market.nextId(), then);
        MarketState.Closed closed = new MarketState.Closed();
        closed.openId = executed.id;
        closed.liqId = stand.market.nextId();
        closed.contract = "EURUSD";
        closed.buy = true;
        closed.qty = 1000;
        closed.openPrice = 1.08;
        closed.closePrice = 1.09;
        closed.pl = 10;
        closed.opened = then.minusHours(1);
        closed.closed = then;
        synchronized (stand.market) {
            MarketState.Account a = stand.market.accounts.get("demo1");
            a.executed.put(executed.id, executed);
            MarketState.Order before = order(stand.market.nextId(), then.minusDays(7));
            a.executed.put(before.id, before);
            a.cancelled.put(cancelled.id, cancelled);
            a.closed.add(closed);
        }
        // The range runs from one day before then to one day after it, so the order from seven
        // days before then falls outside and only the recent order is returned.
        LocalDate from = then.toLocalDate().minusDays(1);
        LocalDate to = then.toLocalDate().plusDays(1);
        assertEquals(List.of(executed.id), get(rs.getExecutedOrders(from, to)).stream().map(ExecutionRecord::getOrderNo).collect(toList()));
        assertEquals(List.of(cancelled.id), get(rs.getCancelledOrders(from, to)).stream().map(ExecutionRecord::getOrderNo).collect(toList()));
        assertEquals(List.of(10.0), get(rs.getClosePositions(from, to)).stream().map(c -> c.getProfitLoss()).collect(toList()));
    }

    @Test
    public void watchListUpdated() throws Exception {
        List<String> list = List.of("GBPUSD", "XAGUSD");
        // The explicit type argument is needed because call cannot infer T from a lambda that only
        // passes the callback on.
        assertTrue(TradingClientStandInTest.<app.model.OperationResult>call(
            cb -> rs.request(UpdateWatchListRequestImpl.builder().setWatchList(list).build(), cb)).isSuccess());
        await(() -> rs.getPrimaryList().equals(list));
        assertEquals(list, stand.market.accounts.get("demo1").watchList);
    }

    @Test
    public void contractSearchAndPriceSnapshotAnswered() throws Exception {
        List<KeyedItem> found = TradingClientStandInTest.<app.model.OrderListHolder>call(
            cb -> rs.searchContracts(SearchContractRequest.newBuilder().setKeyword("gold").build(), cb)).getSearchContractInfos();
        // Searching for "gold" must return only XAUUSD.
        assertEquals(List.of("XAUUSD"), found.stream().map(KeyedItem::getContractCode).collect(toList()));
        List<TagDetail> snapshot = TradingClientStandInTest.<app.model.TagDetailListHolder>call(
            cb -> rs.fetchPriceSnapshot(PriceSnapshotRequestImpl.newBuilder().addAllSymbols(List.of("XAUUSD")).build(), cb)).getPriceSnapshotInfos();
        assertEquals("XAUUSD", snapshot.get(0).getContractCode());
        // The XAUUSD snapshot must have a spread of 0.5 between ask and bid.
        assertEquals(0.5, snapshot.get(0).getAsk() - snapshot.get(0).getBid(), 1e-9);
    }
}
