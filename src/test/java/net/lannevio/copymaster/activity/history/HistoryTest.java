/*
 * Adds a closed XAUUSD buy to demo1's closed list before the app starts, logs in from the Deal tab
 * and opens the history entry on the last Deal tab. It then waits until ProfitHistoryActivity
 * lists the trade under the product name Gold with its profit of 1175.00.
 */
package net.lannevio.copymaster.activity.history;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.LocalDateTime;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** History from the Deal tab's More page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void profitHistoryShowsTheStandInsClosedPositions() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Closed c = new MarketState.Closed();
        // Done while holding the market state's monitor, so the two ids and the list addition
        // happen as one step for any other code that locks the same object.
        synchronized (m) {
            c.openId = m.nextId();
            c.liqId = m.nextId();
            c.contract = "XAUUSD";
            c.buy = true;
            c.qty = 100;
            c.openPrice = 2340.5;
            c.closePrice = 2352.25;
            // Matches a buy's profit: (2352.25 − 2340.5) × 100 = 11.75 × 100 = 1175.
            c.pl = 1175;
            // Times relative to now, so the trade opened two hours ago and closed five minutes
            // ago.
            c.opened = LocalDateTime.now().minusHours(2);
            c.closed = LocalDateTime.now().minusMinutes(5);
            m.accounts.get("demo1").closed.add(c);
        }
        MainActivity main = host.start();
        host.logInFromDeal(main, "demo1", "demo1234");
        TabLayout tabs = main.findViewById(R.id.century_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        host.await(() -> main.findViewById(R.id.century_more_history) != null && main.findViewById(R.id.century_more_history).isShown());
        main.findViewById(R.id.century_more_history).performClick();
        ProfitHistoryActivity history = host.open(main, ProfitHistoryActivity.class);
        host.await(() -> {
            View root = history.getWindow().getDecorView();
            // Each poll measures and lays out the window at 480×1600 so the RecyclerView creates
            // and binds its rows; without a layout pass it has no child views to read.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            // Commas are stripped so a profit shown as 1,175.00 matches 1175.00.
            String rows = AppHost.texts(history.findViewById(R.id.history_profit_recycler)).toString().replace(",", "");
            return rows.contains("Gold") && rows.contains("1175.00");
        });
    }
}
