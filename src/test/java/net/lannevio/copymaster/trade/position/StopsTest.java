/*
 * Checks that a position's stop button sets its stop-loss and take-profit. AppHost seeds a
 * 10000-quantity EURUSD buy position for demo1, logs in and opens the trade page's own list. The
 * test then waits for PositionFragment's single row, expands it and sets both levels through
 * host.stops. Finally it checks that the market holds two orders linked to the position at those
 * prices, and that the row's labels show them.
 */
package net.lannevio.copymaster.trade.position;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.MarketState;

/** New stop-loss and take-profit for a position from its row's stop button (MF mode). */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the trade page's lists get room under the account summary.
@Config(qualifiers = "w400dp-h1600dp")
public class StopsTest {
    private AppHost host;

    /**
     * Runs after every test, failed ones included, so the AppHost the test made is always closed.
     */
    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Reads a label of the list's first child, so the list must already hold a laid-out row or
     * getChildAt(0) is null.
     */
    private static String label(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void stopButtonSetsTheStopLossAndTakeProfitOrders() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Account acc = m.accounts.get("demo1");
        MarketState.Contract c = m.contracts.get("EURUSD");
        MarketState.Position held = host.position("demo1", "EURUSD", true, 10000);
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        // A one-slot array, because the polling lambda must assign the list it finds and captured
        // locals must be effectively final.
        RecyclerView[] rows = new RecyclerView[1];
        // Polls until the fragment exists, has a view and its list shows exactly one child, the
        // seeded position.
        host.await(() -> {
            PositionFragment f = AppHost.fragment(main.getSupportFragmentManager(), PositionFragment.class);
            rows[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.century_recycler);
            return rows[0] != null && rows[0].getChildCount() == 1;
        });
        // Clicking the row expands it; its stop button is only used once the wait below sees it
        // shown.
        rows[0].getChildAt(0).findViewById(R.id.item_cpm_layout).performClick();
        host.await(() -> rows[0].getChildAt(0).findViewById(R.id.item_cpm_stop).isShown());
        // Before any stop is set, the first value label shows "-".
        assertEquals("-", label(rows[0], R.id.item_cpm_val1));
        // host.stops returns the levels it entered: index 0 the stop-loss, index 1 the
        // take-profit.
        double[] levels = host.stops(main, rows[0].getChildAt(0).findViewById(R.id.item_cpm_stop), c);
        double sl = levels[0], tp = levels[1];
        synchronized (m) {
            List<MarketState.Order> linked = MarketState.linked(acc, held);
            assertEquals(2, linked.size());
            for (MarketState.Order o : linked) {
                // The limit order carries the take-profit and the other one the stop-loss; half a
                // point of tolerance allows for rounding to the contract's digits.
                assertEquals(o.limit ? tp : sl, o.price, c.point() / 2);
            }
        }
        // The row shows them.
        host.await(() -> label(rows[0], R.id.item_cpm_val1).equals(MarketState.fmt(sl, c.dp))
            && label(rows[0], R.id.item_cpm_val3).equals(MarketState.fmt(tp, c.dp)));
    }
}
