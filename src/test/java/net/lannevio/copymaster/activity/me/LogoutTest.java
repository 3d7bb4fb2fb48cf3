/*
 * Logs in demo1, checks the trade server holds one connection for it, then logs out from settings.
 * The test waits until settings finishes and the account's connections are gone, then until guest
 * prices are connected again. It also checks that the Me tab and the Deal tab's trade page both
 * offer a login.
 */
package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from settings (MF mode): a guest again, and the trade server holds no session of the account. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndLeavesAGuest() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        // One session for the account after login, the baseline the logout must bring to none.
        assertEquals(1, host.stand.trade.connections("demo1").size());

        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_settings) != null && main.findViewById(R.id.me_settings).isShown());
        main.findViewById(R.id.me_settings).performClick();
        SettingsActivity settings = host.open(main, SettingsActivity.class);
        settings.findViewById(R.id.settings_logout).performClick();
        // Settings must close and the trade server must drop every connection of the account.
        host.await(() -> settings.isFinishing() && host.stand.trade.connections("demo1").isEmpty());
        // Guest prices come back, and the account stays logged out meanwhile.
        host.await(() -> App.getInstance().guestPriceConnected);
        assertFalse(App.getInstance().isLoggedIn());
        assertTrue(host.stand.trade.connections("demo1").isEmpty());

        // The Me tab and the Deal tab's trade page offer the login again.
        host.await(() -> main.findViewById(R.id.me_ghost_login1).isShown() || main.findViewById(R.id.me_ghost_login).isShown());
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        // Without a login, the Deal tab's trade page shows a hint dialog, and its login button
        // must be visible.
        main.findViewById(R.id.deal_state).performClick();
        main.findViewById(R.id.deal_my).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(View.VISIBLE, hint.findViewById(R.id.dialog_hol_login).getVisibility());
    }
}
