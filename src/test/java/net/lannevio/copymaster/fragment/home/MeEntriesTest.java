/*
 * Logs live1 in with live1 and demo1 both listed as traders and connect2MF switched off, then
 * opens the Me tab. It checks that each entry is shown and opens a screen with the expected title.
 * The screens stay open, and each is found through host.open from main. The last entry opens
 * MyLiveActivity, which is driven through its viewer count, a chat message delivered through
 * EMClient, and its end button.
 */
package net.lannevio.copymaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.me.FollowManagerActivity;
import net.lannevio.copymaster.activity.me.NotifyManageActivity;
import net.lannevio.copymaster.activity.me.SubscriptionsActivity;
import net.lannevio.copymaster.activity.play.MyLiveActivity;
import net.lannevio.copymaster.activity.strategy.StrategyActivity;
import net.lannevio.copymaster.group_news.news.MyCollectActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gateway mode, live1 listed as a trader and following demo1 (also listed): traderType 999 shows the Me tab's
 * trader and follower panels; each entry opens its screen (the anchor's live room: the gateway's viewer count,
 * a message its conversation received, and its end).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MeEntriesTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theMeTabsEntriesOfATraderAndFollowerOpenTheirScreens() throws Exception {
        // Must be set before new AppHost(). It lists both accounts as traders, which the Me tab's
        // trader panel needs.
        System.setProperty("stubs.traders", "live1,demo1");
        host = new AppHost();
        // Changed on host.stand's config before the app starts, so the app runs with connect2MF
        // false from launch.
        host.stand.config.connect2MF = false;
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        main.findViewById(R.id.home_state).performClick();
        main.findViewById(R.id.home_me).performClick();
        // The Me tab fills in after login, so the test waits until the account layout and both the
        // trader and follower panels are shown.
        host.await(() -> main.findViewById(R.id.me_account_layout).isShown() && main.findViewById(R.id.me_lump_trader).isShown() && main.findViewById(R.id.me_lump_normal).isShown());

        // Each entry is clicked in turn, and its title is compared with the string resource for
        // that screen.
        assertEquals(main.getString(R.string.home_strategy_title), title(entry(main, R.id.me_strategy, StrategyActivity.class)));
        assertEquals(main.getString(R.string.home_subscriptions_title), title(entry(main, R.id.me_subscript, SubscriptionsActivity.class)));
        assertEquals(main.getString(R.string.home_follow_manager_title), title(entry(main, R.id.me_follow, FollowManagerActivity.class)));
        assertEquals(main.getString(R.string.home_my_collect_title), title(entry(main, R.id.ll_my_collect, MyCollectActivity.class)));
        assertEquals(main.getString(R.string.home_notify_manage_title), title(entry(main, R.id.me_notice, NotifyManageActivity.class)));

        // The anchor's live room, its channel and conversation live1's own id: this client plus one as the screen counts.
        MyLiveActivity live = entry(main, R.id.me_player, MyLiveActivity.class);
        assertEquals(main.getString(R.string.home_my_live_title), title(live));
        // The viewer count arrives asynchronously, so the test polls until live_viewers formatted
        // with 2 appears among the texts under that view.
        host.await(() -> AppHost.texts(live.findViewById(R.id.live_viewers)).contains(live.getString(R.string.live_viewers, 2L)));
        // Delivered to the conversation named live1, so the message must appear in the room's
        // message list.
        EMClient.getInstance().chatManager().deliverTextMessage("live1", "Hello from a viewer");
        host.await(() -> AppHost.texts(live.findViewById(R.id.live_messages)).contains("Hello from a viewer"));
        live.findViewById(R.id.live_end).performClick();
        // Ending the live hides the end button, and that is what the wait detects.
        host.await(() -> !live.findViewById(R.id.live_end).isShown());
    }

    /** Clicks the shown Me-tab entry and opens the screen it starts. */
    private <T extends Activity> T entry(MainActivity main, int id, Class<T> cls) throws Exception {
        View v = main.findViewById(id);
        // The class name is the failure message, so a hidden entry reports which screen it would
        // have opened.
        assertTrue(cls.getSimpleName(), v.isShown());
        v.performClick();
        return host.open(main, cls);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString();
    }
}
