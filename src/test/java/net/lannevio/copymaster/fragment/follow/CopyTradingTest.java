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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.listed.ListedIssueActivity;
import net.lannevio.copymaster.activity.me.FollowOrderManageActivity;
import net.lannevio.copymaster.bean.TraderFollower;
import net.lannevio.copymaster.widget.dialog.BecomeTraderDialog;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** Copy trading: applying to become a listed trader (Traders tab). */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class CopyTradingTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aLiveAccountAppliesToBecomeAListedTraderOnce() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        main.findViewById(R.id.home_listed).performClick();
        host.await(() -> main.findViewById(R.id.listed_issue_entry) != null && main.findViewById(R.id.listed_issue_entry).isShown());
        main.findViewById(R.id.listed_issue_entry).performClick();
        ListedIssueActivity issue = host.open(main, ListedIssueActivity.class);
        View submit = issue.findViewById(R.id.li_submit);
        assertEquals(-1, (int) host.stand.gateway.traderApplications.getOrDefault("demo1", -1));
        host.await(submit::isEnabled);
        submit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BecomeTraderDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_bt_sure).performClick();
        host.await(() -> !submit.isEnabled());
        assertEquals(0, (int) host.stand.gateway.traderApplications.get("demo1"));
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // Opened again: the application under review keeps the button off.
        issue.finish();
        main.findViewById(R.id.listed_issue_entry).performClick();
        ListedIssueActivity again = host.open(main, ListedIssueActivity.class);
        View submit2 = again.findViewById(R.id.li_submit);
        host.await(() -> !submit2.isEnabled());
    }
}
