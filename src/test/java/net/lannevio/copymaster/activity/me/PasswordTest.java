/*
 * Logs in demo1, opens the change password screen from settings and checks the rules text shown
 * there. Two new passwords are refused on screen with their own toasts while the page stays open.
 * A third is accepted: the page finishes, a success toast shows and the account in the market
 * state holds it. The enter helper fills the old password, the new one and its repeat, then taps
 * confirm.
 */
package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;

/** Changing the password in MF mode (Me, settings, ModifyPasswordActivity) under the trade server's password rules. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void passwordsBreakingTheRulesAreRefusedOnScreenAndAGoodOneIsHeldByTheServer() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        // Kept to read the account's password after the change.
        MarketState.Account account = host.stand.market.accounts.get("demo1");
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_settings).isShown());
        main.findViewById(R.id.me_settings).performClick();
        SettingsActivity settings = host.open(main, SettingsActivity.class);
        settings.findViewById(R.id.settings_modify).performClick();
        ModifyPasswordActivity page = host.open(settings, ModifyPasswordActivity.class);
        // The rules the server sent with the login.
        assertEquals("Password: 8 to 16 characters. Also at least: 1 digit(s), 1 lowercase letter(s)",
            ((TextView) page.findViewById(R.id.tv_criteria)).getText().toString());

        // Too short, then the old one again: refused on screen, nothing changes on the server.
        String[][] refused = {{"abc1234", page.getString(R.string.tips_pwd_5)}, {"demo1234", page.getString(R.string.tips_pwd_6)}};
        // abc1234 has seven characters, one short of 8, and demo1234 is the current password; each
        // must show its own toast and leave the page open.
        for (String[] c : refused) {
            enter(page, "demo1234", c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(page.isFinishing());
        }

        // abc12345 has eight characters with digits and lowercase letters, so it meets every rule
        // in the criteria text.
        enter(page, "demo1234", "abc12345");
        host.await(page::isFinishing);
        assertEquals(page.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        // The stored password is read under the market state's lock.
        synchronized (host.stand.market) {
            assertEquals("abc12345", account.password);
        }
    }

    /**
     * The repeat field always gets the same value as the new one, so a mismatch is never entered
     * here.
     */
    private static void enter(ModifyPasswordActivity page, String old, String pwd) {
        ((EditText) page.findViewById(R.id.modify_pwd_old)).setText(old);
        ((EditText) page.findViewById(R.id.modify_pwd_new)).setText(pwd);
        ((EditText) page.findViewById(R.id.modify_pwd_new_re)).setText(pwd);
        page.findViewById(R.id.modify_pwd_sure).performClick();
    }
}
