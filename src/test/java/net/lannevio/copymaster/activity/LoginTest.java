/*
 * Walks the login flow from the Me tab. The login screen refuses passwords of the wrong length
 * locally with a toast. It shows the server's message for a wrong password without adding a
 * session, and closes on success with a session for live1. The test then checks the Deal tab's
 * summary against live1's balance, reopens login from the Deal tab to find the remembered
 * credentials, and logs demo1 in from the second page, after which the summary's balance follows
 * demo1.
 */
package net.lannevio.copymaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;


import net.lannevio.copymaster.AppHost;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;

/** Account: log in from the app's own buttons, remembered credentials, refused passwords, the account summary. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void liveAndDemoLoginRememberCredentialsAndShowTheAccountSummary() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_ghost_login1) != null);
        // Whichever of the two ghost-login buttons is visible is clicked, falling back to
        // me_ghost_login.
        View ghost = main.findViewById(R.id.me_ghost_login1).getVisibility() == View.VISIBLE
            ? main.findViewById(R.id.me_ghost_login1) : main.findViewById(R.id.me_ghost_login);
        ghost.performClick();
        LogInActivity login = host.open(main, LogInActivity.class);
        View live = host.loginPage(login, 0);

        // Refused before sending: 5 and 17 characters.
        int sessions = host.stand.market.sessions.size();
        AppHost.send(live, "live1", "12345", true);
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion reads the toast of the 17-character attempt, not the one
        // left by the 5-character attempt.
        ShadowToast.reset();
        AppHost.send(live, "live1", "12345678901234567", true);
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // A wrong password: the server's message.
        ShadowToast.reset();
        AppHost.send(live, "live1", "wrong123", true);
        // The server's refusal arrives asynchronously, so the toast is awaited rather than read at
        // once.
        host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(sessions, host.stand.market.sessions.size());

        AppHost.send(live, "live1", "live1234", true);
        host.await(login::isFinishing);
        assertTrue(host.stand.market.sessions.containsValue("live1"));

        // The Deal tab's trade page shows the stand-in account's figures.
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        MarketState.Account acc = host.stand.market.accounts.get("live1");
        host.await(() -> main.findViewById(R.id.century_total_val_balance) != null
            && main.findViewById(R.id.century_total_val_balance).isShown());
        main.findViewById(R.id.iv_hide).performClick();
        // Thousands separators are stripped, so a balance shown as 10,000.00 compares with the
        // unseparated 10000.00.
        host.await(() -> text(main.getWindow().getDecorView(), R.id.century_total_val_balance).replace(",", "").contains(MarketState.fmt(acc.balance, 2)));
        View deal = main.findViewById(R.id.deal_fragment);
        assertEquals("live1", text(deal, R.id.century_total_val_account_no));
        // With no position open, equity and free margin both equal the balance and the floating
        // P/L is 0.00.
        assertEquals(MarketState.fmt(acc.balance, 2), text(deal, R.id.century_total_val_equity).replace(",", ""));
        assertEquals(MarketState.fmt(acc.balance, 2), text(deal, R.id.century_total_val_free_margin).replace(",", ""));
        assertEquals("0.00", text(deal, R.id.century_total_val_floating_pl));
        assertTrue(text(deal, R.id.century_total_val_margin_ratio).length() > 0);

        // Login again from the Deal tab: the live page shows the remembered id and password; demo login.
        main.findViewById(R.id.trading_login).performClick();
        LogInActivity again = host.open(main, LogInActivity.class);
        View live2 = host.loginPage(again, 0);
        // The first live login was sent with remember set to true, so the id, the password and the
        // checkbox come back filled in.
        assertEquals("live1", text(live2, R.id.login_account_name));
        assertEquals("live1234", text(live2, R.id.login_account_pwd));
        assertTrue(((CheckBox) live2.findViewById(R.id.login_remember)).isChecked());
        View demo = host.loginPage(again, 1);
        AppHost.send(demo, "demo1", "demo1234", true);
        host.await(again::isFinishing);
        MarketState.Account d = host.stand.market.accounts.get("demo1");
        // Awaited because the summary switches to demo1's balance only after the second login
        // completes.
        host.await(() -> text(deal, R.id.century_total_val_balance).replace(",", "").equals(MarketState.fmt(d.balance, 2)));
        assertTrue(host.stand.market.sessions.containsValue("demo1"));
    }
}
