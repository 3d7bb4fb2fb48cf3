/*
 * Seeds three EURUSD positions for one account in the market state, then logs in through the app
 * and opens the Deal tab's summary tab. It checks that the tab shows one row per side with the
 * lots added up. The test then opens the long row, closes all of it through the confirmation
 * dialog, and checks both the market state and the summary. Each step polls with host.await,
 * because the screens update asynchronously.
 */
package net.lannevio.copymaster.trade.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;


import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.history.PositionSummaryContractActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** The position summary (the Deal tab's second tab) per contract and side, and closing all of one (MF mode). */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the trade page's lists get room under the account summary.
@Config(qualifiers = "w400dp-h1600dp")
public class PositionSummaryTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(View view) {
        return AppHost.texts(view).toString();
    }

    @Test
    public void summaryGroupsPerContractAndSideAndClosesAllOfOne() throws Exception {
        host = new AppHost();
        // Quantities are in units. The two longs total 30000 and show as 0.30 lots, and the
        // short's 10000 shows as 0.10.
        MarketState.Position long1 = host.position("demo1", "EURUSD", true, 10000);
        MarketState.Position long2 = host.position("demo1", "EURUSD", true, 20000);
        MarketState.Position short1 = host.position("demo1", "EURUSD", false, 10000);
        MarketState.Account acc = host.stand.market.accounts.get("demo1");
        String name = host.stand.market.contracts.get("EURUSD").name;
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");

        // Deal tab, trade page, tab 1: one row per side, the lots added up.
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.century_layout) != null);
        ((TabLayout) main.findViewById(R.id.century_layout)).getTabAt(1).select();
        RecyclerView[] rows = new RecyclerView[1];
        // The fragment and its view may not exist yet, so each poll looks them up again before
        // reading the list.
        host.await(() -> {
            PositionSummaryFragment f = AppHost.fragment(main.getSupportFragmentManager(), PositionSummaryFragment.class);
            rows[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.century_recycler);
            // Exactly two rows means one for buys and one for sells.
            return rows[0] != null && rows[0].getChildCount() == 2;
        });
        assertEquals(name, ((TextView) rows[0].getChildAt(0).findViewById(R.id.item_ph_kind)).getText().toString());
        // The row's text is the failure message, so a failed check shows what was displayed.
        assertTrue(text(rows[0].getChildAt(0)), text(rows[0].getChildAt(0)).contains(main.getString(R.string.buy))
            && text(rows[0].getChildAt(0)).contains("0.30"));
        assertTrue(text(rows[0].getChildAt(1)), text(rows[0].getChildAt(1)).contains(main.getString(R.string.sell))
            && text(rows[0].getChildAt(1)).contains("0.10"));

        // The long row opens its positions; close-all, confirmed, closes both on the server.
        rows[0].getChildAt(0).findViewById(R.id.item_cpm_layout).performClick();
        PositionSummaryContractActivity contract = host.open(main, PositionSummaryContractActivity.class);
        RecyclerView listed = contract.findViewById(R.id.position_summary_recycler);
        // The long row's page must list the two long positions it groups.
        host.await(() -> listed.getAdapter().getItemCount() == 2);
        contract.findViewById(R.id.btn_liq_all).performClick();
        // Confirms close-all by clicking the button labelled with the "sure" string in the latest
        // dialog.
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sure));
        // The contract page finishing is taken as the sign that the close has completed.
        host.await(contract::isFinishing);
        // Reads the account's positions under the market's lock.
        synchronized (host.stand.market) {
            assertTrue(!acc.positions.containsKey(long1.id) && !acc.positions.containsKey(long2.id));
            assertTrue(acc.positions.containsKey(short1.id));
        }
        // Only the short row is left on the summary.
        host.await(() -> rows[0].getAdapter().getItemCount() == 1 && rows[0].getChildCount() == 1);
        assertTrue(text(rows[0]).contains(main.getString(R.string.sell)) && !text(rows[0]).contains(main.getString(R.string.buy)));
    }
}
