/*
 * Logs live1 in through the app, then logs the same account in from a second TradingClient4 built
 * from host.stand. It waits until a LoginPointDialog is showing and the app no longer reports a
 * login. Try-with-resources closes the second client after both waits.
 */
package net.lannevio.copymaster.chat.dialog;

import static app.trade.TradingClientStandInTest.config;
import static app.trade.TradingClientStandInTest.get;
import static app.trade.TradingClientStandInTest.login;

import app.trade.TradingClient;
import app.trade.TradingClient4;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.basic.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account logged in on another device: the trade server says so (8001), the app tells the user and logs out. */
@RunWith(RobolectricTestRunner.class)
public class LoginPointTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aLoginElsewhereShowsTheDialogAndLogsOut() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        // The client is configured from host.stand, so it reaches the server the app is logged
        // into.
        try (TradingClient4 other = TradingClient.newClient4(config(host.stand))) {
            get(other.init());
            get(other.login(login("live1", "live1234")));
            host.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginPointDialog && d.isShowing()));
            // Each condition is polled separately, so a pass shows that both happened but not in
            // which order.
            host.await(() -> !App.getInstance().isLoggedIn());
        }
    }
}
