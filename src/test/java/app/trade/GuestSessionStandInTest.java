/*
 * Tests the guest price session created by TradingClient2.createSession against the local price
 * and HTTPS servers started by StandIns. One shared session is opened before all the tests and
 * asked for quotes on two contracts. The tests then check its contract list, that price ticks
 * reach subscribers and update the stored price, and that a stopped session delivers nothing more.
 * They also check contract checks and refusals, and the platform information and chart code
 * mapping fetched over HTTPS. The shared session and the servers are closed after the last test.
 */
package app.trade;

import static app.trade.TradingClientStandInTest.await;
import static app.trade.TradingClientStandInTest.call;
import static app.trade.TradingClientStandInTest.get;
import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.CountSummary;
import app.model.Labeled;
import app.model.LegListHolder;
import app.model.NameValue;
import app.model.ProductInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MarketState;
import stubs.StandIns;

/** The guest price session (TradingClient2 in TradingClient3) and its HTTPS calls against the stand-ins. */
public class GuestSessionStandInTest {
    private static StandIns stand;
    private static ServiceContract session;

    @BeforeClass
    public static void start() throws Exception {
        stand = StandIns.start(0, 0, 0);
        // The session takes the price port and the HTTPS platform-setting port from the started
        // servers, with the trust manager factory from StandIns passed in for the TLS connections.
        session = TradingClient2.createSession(PriceClientConfig.builder().host("127.0.0.1").port(stand.pricePort)
            .guestLoginSecret("stub-guest-secret").trustManagerFactory(StandIns.trustManagerFactory())
            .platformSettingHost("127.0.0.1").platformSettingPort(stand.httpsPort).build());
        get(session.requestQuote(List.of("EURUSD", "AUDUSD")));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null check covers a start in which createSession threw and left the session unset.
        if (session != null) {
            session.close();
        }
        stand.close();
    }

    @Test
    public void guestSessionReceivesTicks() throws Exception {
        // The codes are sorted because the order of the contract list is not part of the check.
        assertEquals(List.of("AUDUSD", "EURUSD"), session.getContractList().stream().map(ProductInfo::getContractCode).sorted().collect(toList()));
        List<String> ticked = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because the callback may run off the test thread.
        session.subscribePriceUpdates(update -> ticked.addAll(update.getContractCodes()));
        MarketState.Contract eur = stand.market.contracts.get("EURUSD");
        // Moves the EURUSD price by 0.001 on the server side to cause a tick.
        stand.market.move(eur, 0.001);
        await(() -> {
            // Holding the stand.market lock keeps the read of eur.bid from interleaving with a
            // move.
            synchronized (stand.market) {
                return ticked.contains("EURUSD") && session.getPriceInfo("EURUSD").getBid() == eur.bid;
            }
        });
    }

    @Test
    public void stoppedSessionHandsOnNothingMore() throws Exception {
        // A separate session, so stopping it leaves the shared one running; no platform-setting
        // host is given here.
        ServiceContract own = TradingClient2.createSession(PriceClientConfig.builder().host("127.0.0.1").port(stand.pricePort)
            .guestLoginSecret("stub-guest-secret").trustManagerFactory(StandIns.trustManagerFactory()).build());
        get(own.requestQuote(List.of("EURUSD")));
        List<Object> received = new CopyOnWriteArrayList<>();
        own.subscribePriceUpdates(received::add);
        own.subscribeEvents(received::add);
        // Waits until at least one update or event has arrived, so that stop acts on a live
        // session.
        await(() -> !received.isEmpty());
        own.stop();
        // The count is taken after stop. After the price move, close and a one-second wait, the
        // count must be unchanged.
        int seen = received.size();
        stand.market.move(stand.market.contracts.get("EURUSD"), 0.001);
        own.close();
        Thread.sleep(1000);
        assertEquals(seen, received.size());
    }

    @Test
    public void subscriptionCheckedAndRefusedForUnknownContract() throws Exception {
        // XAUUSD is accepted even though it was not in the quote request.
        assertTrue(TradingClientStandInTest.<Boolean>call(cb -> session.checkContracts(List.of("EURUSD", "XAUUSD"), cb)));
        CompletableFuture<Labeled> refusal = new CompletableFuture<>();
        // The error reaches the callback's second argument; the future lets the test wait for it
        // with a 10-second limit.
        session.checkContracts(List.of("EURUSD", "NOPE"), (ok, error) -> refusal.complete(error));
        assertTrue(refusal.get(10, SECONDS).getErrorMessage().startsWith("unknown contract"));
    }

    @Test
    public void platformInfoAndChartCodesOverHttps() throws Exception {
        CountSummary info = call(session::requestPlatformInfo);
        // The expected values are the platform information served over HTTPS.
        assertEquals(List.of("EURUSD", "XAUUSD", "GBPUSD"), info.getMarketRecommand());
        assertEquals(20, info.getMaxWatchList());
        LegListHolder charts = call(session::requestChartCodeMapping);
        assertEquals("XAUUSD.C", charts.getMapping().stream().filter(m -> m.getContract().equals("XAUUSD"))
            .map(NameValue::getChart).findFirst().orElse(null));
    }
}
