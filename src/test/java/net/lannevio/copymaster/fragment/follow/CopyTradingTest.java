/*
 * Seeds eleven listed traders through system properties and gives live1 two closed positions in
 * host.stand.market before the app starts. It then logs demo1 in and pages the Traders tab's list
 * until it holds all eleven. It checks that live1's row chart has one entry per close. It then
 * applies for trader status from ListedIssueActivity and confirms the dialog. Finally it checks
 * that the gateway recorded the application and that the submit button stays off when the screen
 * is reopened.
 */
package net.lannevio.copymaster.fragment.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.listed.ListedIssueActivity;
import net.lannevio.copymaster.activity.me.FollowOrderManageActivity;
import net.lannevio.copymaster.bean.ListedItem;
import net.lannevio.copymaster.bean.TraderFollower;
import net.lannevio.copymaster.fragment.home.ListedFragment;
import net.lannevio.copymaster.widget.dialog.BecomeTraderDialog;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** Copy trading on the Traders tab: the listed traders, a page at a time, and applying to become one. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class CopyTradingTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theListedTradersPageOnScrollingAndALiveAccountAppliesToBecomeOneOnce() throws Exception {
        // Eleven listed traders, more than a page: live1, with two closed positions, and t1..t10.
        StringBuilder accounts = new StringBuilder("demo1:demo1234:100000,live1:live1234:50000"), traders = new StringBuilder("live1");
        for (int i = 1; i <= 10; i++) {
            accounts.append(",t").append(i).append(":t:50000");
            traders.append(",t").append(i);
        }
        // Set before the AppHost is constructed. System properties are process-wide, so they stay
        // set for any later test in the same JVM.
        System.setProperty("stubs.accounts", accounts.toString());
        System.setProperty("stubs.traders", traders.toString());
        host = new AppHost();
        MarketState m = host.stand.market;
        // Each pass opens a 10000 EURUSD position for live1 and closes it at its open price plus i
        // times 0.001. The closes land at +0.001 and then +0.002, which gives two income points.
        for (int i = 1; i <= 2; i++) {
            MarketState.Position p = host.position("live1", "EURUSD", true, 10000);
            // Locks the market object so the close does not interleave with other threads using
            // the same MarketState while the host runs.
            synchronized (m) {
                MarketState.close(m.accounts.get("live1"), p, p.qty, p.price + i * 0.001, m.nextId());
            }
        }
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        main.findViewById(R.id.home_listed).performClick();
        host.await(() -> AppHost.fragment(main.getSupportFragmentManager(), ListedFragment.class) != null);
        RecyclerView list = AppHost.fragment(main.getSupportFragmentManager(), ListedFragment.class).requireView().findViewById(R.id.recycler);
        // Scrolls until the adapter holds 11 items, so every page of traders has been loaded.
        host.pageTo(list, 11);
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((ListedItem) item).getName());
        }
        assertEquals(11, names.size());
        // t10 is the last trader added, so finding its name shows the later items arrived.
        assertTrue(names.contains(m.accounts.get("t10").name));
        // live1's mini chart: its income after each of its two closes.
        int row = names.indexOf(m.accounts.get("live1").name);
        list.scrollToPosition(row);
        // Scrolling alone does not create the row's view holder here. The explicit measure and
        // layout do, so findViewHolderForAdapterPosition returns a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        LineChart chart = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_listed_chart);
        assertEquals(2, chart.getData().getEntryCount());

        host.await(() -> main.findViewById(R.id.listed_issue_entry) != null && main.findViewById(R.id.listed_issue_entry).isShown());
        main.findViewById(R.id.listed_issue_entry).performClick();
        ListedIssueActivity issue = host.open(main, ListedIssueActivity.class);
        View submit = issue.findViewById(R.id.li_submit);
        // The default of -1 shows that demo1 has no application before the submit.
        assertEquals(-1, (int) host.stand.gateway.traderApplications.getOrDefault("demo1", -1));
        // Waits for the button to be enabled, because a click on a disabled view does nothing.
        host.await(submit::isEnabled);
        submit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BecomeTraderDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_bt_sure).performClick();
        host.await(() -> !submit.isEnabled());
        // After the confirm click, the gateway holds 0 for demo1's application.
        assertEquals(0, (int) host.stand.gateway.traderApplications.get("demo1"));
        assertFalse(dialog.isShowing());
        // Confirming closes the trader dialog, and a different dialog becomes the latest one
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // Opened again: the application under review keeps the button off.
        issue.finish();
        main.findViewById(R.id.listed_issue_entry).performClick();
        ListedIssueActivity again = host.open(main, ListedIssueActivity.class);
        View submit2 = again.findViewById(R.id.li_submit);
        // The reopened screen must end with its button disabled, which host.await polls for.
        host.await(() -> !submit2.isEnabled());
    }
}
