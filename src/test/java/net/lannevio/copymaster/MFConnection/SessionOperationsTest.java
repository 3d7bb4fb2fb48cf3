/*
 * Covers the session side of the service: login, a rejected password, logout, the guest price feed
 * and its failover to a second agent, a price-info request, password change, the watch-list update
 * and client broadcasts. Each test builds its own ServiceHarness, on its own account where it logs
 * in, and checks the result both in client state (App, DataCache, ProductRepository, QuoteManager)
 * and in the server's MarketState. tearDown closes the harness.
 */
package net.lannevio.copymaster.MFConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.DataAccount;
import net.lannevio.copymaster.bean.LoginParam;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.core.store.QuoteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** Login, logout, the guest price session, price info and password change through a bound FxMobileTraderService. */
@RunWith(RobolectricTestRunner.class)
public class SessionOperationsTest {
    private ServiceHarness h;

    @After
    public void tearDown() throws Exception {
        if (h != null) {
            h.close();
        }
    }

    @Test
    public void loginLoadsAccountPositionsAndPrices() throws Exception {
        // The session tests use the harness without the backup service, and the guest-price and
        // watch-list tests turn it on.
        h = new ServiceHarness(false);
        h.login("t1");
        MarketState.Account account = h.stand.market.accounts.get("t1");
        DataAccount cached = DataCache.instance.getAccount();
        assertEquals("t1", cached.getAccountNo());
        assertEquals(account.balance, cached.getBalance(), 0.01);
        assertNotNull(h.tick("EURUSD"));
        assertNotNull(ProductRepository.getOpenPrices().get("EURUSD"));
        assertEquals(100000, DataCache.getSymbolConfigs().get("EURUSD").getContractSize(), 0);
    }

    @Test
    public void wrongPasswordPostsTheServersText() throws Exception {
        h = new ServiceHarness(false);
        h.app.clientSecret = "t1";
        h.requester.login("t1", "nope", null, "1", 0);
        // A rejected login posts the server's text under code 64 and false under code 85.
        assertEquals("wrong password", h.<String>await(64));
        assertFalse(h.<Boolean>await(85));
    }

    @Test
    public void logoutClearsTheSessionAndAsksForGuestPrices() throws Exception {
        h = new ServiceHarness(false);
        h.login("t2");
        // requestReconnect(true) acts as logout. After codes 84 and 67 the main and MF services in
        // App are cleared.
        h.requester.requestReconnect(true);
        h.await(84);
        h.await(67);
        assertNull(h.app.mainService);
        assertNull(h.app.mfService);
    }

    @Test
    public void guestPricesStartAndStop() throws Exception {
        h = new ServiceHarness(true);
        // No login happens first: a keep-alive alone opens the guest price session, which code 82
        // confirms.
        h.requester.sendKeepAlive();
        h.await(82);
        assertTrue(h.app.guestPriceConnected);
        // The contract codes in QuoteManager must equal the server's recommended list stored under
        // "DEMOPLATFM".
        assertEquals(h.stand.market.recommended.get("DEMOPLATFM"), QuoteManager.getInstance().getContractCodes());
        assertEquals("EURUSD.C", ProductRepository.findProduct("EURUSD").getChartCode());
        MarketState.Contract gold = h.stand.market.contracts.get("XAUUSD");
        // The tick is matched on the exact bid because gold.bid is cast to float, the type the
        // tick's bid has.
        h.stand.market.move(gold, 1);
        h.await(10, (RecievePriceTick t) -> t.getSymbol().equals("XAUUSD") && t.getBid() == (float) gold.bid);
        // The heartbeat ends the guest session. idle() runs it, and then the flag is false and
        // pushService is null.
        h.requester.sendHeartbeat();
        h.idle();
        assertFalse(h.app.guestPriceConnected);
        assertNull(h.app.pushService);
    }

    @Test
    public void guestPricesConnectToTheNextAgentAfterAFailedOne() throws Exception {
        h = new ServiceHarness(true);
        int closedPort;
        // The socket is closed as the try block ends, so nothing listens on closedPort.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The first agent listed can't be reached, so the service has to move on to the price
        // port.
        h.app.webUrls = closedPort + "," + h.stand.pricePort;
        h.requester.sendKeepAlive();
        h.idle();
        // The first keep-alive fails against the closed port. The test waits for autoLogin to turn
        // false before sending the second, which is expected to reach the next agent.
        TradingOperationsTest.waitFor(() -> !h.app.autoLogin);
        h.requester.sendKeepAlive();
        h.await(82);
        assertTrue(h.app.guestPriceConnected);
    }

    @Test
    public void priceInfoPostsTheContractsPrice() throws Exception {
        h = new ServiceHarness(false);
        h.login("t3");
        h.app.setLoginParam(new LoginParam());
        // The cached GBPUSD tick is removed first, so the non-null check below shows that
        // requestPriceInfo filled it again.
        DataCache.instance.getPriceTicks().remove("GBPUSD");
        h.requester.requestPriceInfo("GBPUSD");
        h.await(128);
        MarketState.Contract pound = h.stand.market.contracts.get("GBPUSD");
        assertEquals(pound.hi, ProductRepository.getOpenPrices().get("GBPUSD").getHigh(), 0.0001);
        assertNotNull(DataCache.instance.getPriceTicks().get("GBPUSD"));
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        h = new ServiceHarness(false);
        h.login("t4");
        // Code 112 carries "400" when the old password matches, and then the server stores the new
        // one. A wrong old password gets "401".
        h.requester.changePassword("t4pw", "secret123");
        assertEquals("400", h.<String>await(112));
        assertEquals("secret123", h.stand.market.accounts.get("t4").password);
        h.requester.changePassword("wrong", "secret456");
        assertEquals("401", h.<String>await(112));
    }

    @Test
    public void watchListUpdateIsSavedByTheServer() throws Exception {
        h = new ServiceHarness(true);
        h.login("t5");
        // The trade server's limits: 20 contracts on a watch list, 50 with market data.
        assertEquals(20, App.getInstance().maxCount);
        assertEquals(50, App.getInstance().accountLimit);
        h.requester.updateWatchlist("GBPUSD,XAGUSD");
        assertTrue(h.<Boolean>await(113));
        // The server and QuoteManager must both hold the symbols in the order given.
        assertEquals(java.util.Arrays.asList("GBPUSD", "XAGUSD"), h.stand.market.accounts.get("t5").watchList);
        assertEquals(java.util.Arrays.asList("GBPUSD", "XAGUSD"), QuoteManager.getInstance().watchlistSymbols);
    }

    @Test
    public void registeredClientHearsTheServiceBroadcasts() throws Exception {
        h = new ServiceHarness(false);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        // Sending a message with replyTo registers that Messenger as a client, and
        // getMessengerCount then reports 1.
        Message register = Message.obtain(null, 0);
        // What 0 is the price handler's tick, broadcast every 333 ms.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> m.what != 0 && heard.add(m.what)));
        new Messenger(h.service.onBind(new Intent())).send(register);
        h.idle();
        assertEquals(1, h.service.getMessengerCount());
        // With reconnecting false, onConnectionClosed sends the client nothing. With it true, the
        // client receives exactly one message, what 5.
        h.service.onConnectionClosed();
        h.idle();
        assertTrue(heard.isEmpty());
        h.app.reconnecting = true;
        h.service.onConnectionClosed();
        h.idle();
        assertEquals(List.of(5), heard);
    }
}
