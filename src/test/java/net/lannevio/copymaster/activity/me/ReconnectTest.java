package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import io.netty.channel.Channel;

import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** The trade server drops the connection of a logged-in account: the app logs in again by itself (MF mode). */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String balance(MainActivity main) {
        return ((TextView) main.findViewById(R.id.century_total_val_balance)).getText().toString().replace(",", "");
    }

    @Test
    public void droppedConnectionLogsInAgainAndShowsTheAccount() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Account acc = m.accounts.get("demo1");
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        main.findViewById(R.id.iv_hide).performClick();
        host.await(() -> balance(main).equals(MarketState.fmt(acc.balance, 2)));

        // The server closes the session; meanwhile the balance changes.
        List<Channel> first = host.stand.trade.connections("demo1");
        assertEquals(1, first.size());
        synchronized (m) {
            acc.balance += 1000;
        }
        first.get(0).close();
        // One new session, and the Deal tab shows the account as the server now holds it.
        host.await(() -> {
            List<Channel> now = host.stand.trade.connections("demo1");
            return now.size() == 1 && now.get(0) != first.get(0) && balance(main).equals(MarketState.fmt(acc.balance, 2))
                && App.getInstance().mfConnected;
        });
        // and no other relogin follows.
        Channel second = host.stand.trade.connections("demo1").get(0);
        long until = System.currentTimeMillis() + 3000;
        host.await(() -> System.currentTimeMillis() > until);
        assertEquals(List.of(second), host.stand.trade.connections("demo1"));
        assertTrue(App.getInstance().isLoggedIn());
        assertEquals("demo1", App.getInstance().getLoginParam().getAccountId());
        // Without a detour through the login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
