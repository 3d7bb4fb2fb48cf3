/*
 * Seeds account demo1 in the market state with two executed orders and one cancelled order. It
 * then logs in and places a market order for EURUSD from the order screen. Last, it walks the Deal
 * tab's More page through the executed, cancelled and transaction history screens. The order
 * helper builds each seeded order, and open clicks a More entry, opens the activity it starts and
 * checks that screen's list text. The seeding and the later reads of positions and executed orders
 * happen inside synchronized blocks on the market state, and the seeding is done before
 * host.start.
 */
package net.lannevio.copymaster.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.LocalDateTime;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.trade.BourseActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.MarketState;

/** Executed and cancelled orders, then the transaction history and its details, from the Deal tab's More page (MF mode). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OrderHistoryTest {
    /**
     * Set by the test method itself and closed after it in tearDown.
     */
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Builds a filled limit order whose executed price and amount equal the requested ones,
     * created and last amended half an hour before done. Each call takes the next id from the
     * market state, and the test calls it inside the lock on that state.
     */
    private static MarketState.Order order(MarketState m, String contract, boolean buy, double price, double amount, LocalDateTime done) {
        MarketState.Order o = new MarketState.Order();
        o.id = m.nextId();
        o.contract = contract;
        o.buy = buy;
        o.limit = true;
        o.price = o.exPrice = price;
        o.amount = o.exAmount = amount;
        o.created = o.amended = done.minusMinutes(30);
        o.done = done;
        return o;
    }

    /** Opens the More page's entry of that id and waits until the history list of the opened screen holds want. */
    private <T extends Activity> T open(MainActivity main, int entry, Class<T> cls, int list, String... want) throws Exception {
        // Waits for the entry to exist and be shown before clicking it.
        host.await(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        main.findViewById(entry).performClick();
        T screen = host.open(main, cls);
        // The list's text is flattened into one string and each wanted piece is matched as a
        // substring, so the order of the rows is not checked here.
        host.await(() -> {
            String rows = AppHost.texts(screen.findViewById(list)).toString();
            for (String w : want) {
                if (!rows.contains(w)) {
                    return false;
                }
            }
            return true;
        });
        return screen;
    }

    @Test
    public void executedCancelledAndTransactionHistoryShowTheServersOrders() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Account a = m.accounts.get("demo1");
        MarketState.Order executed, cancelled, old;
        synchronized (m) {
            executed = order(m, "XAUUSD", true, 2341.25, 200, LocalDateTime.now().minusHours(1));
            cancelled = order(m, "GBPUSD", false, 1.29, 30000, LocalDateTime.now().minusHours(2));
            cancelled.goodTil = 1;
            // Done two months ago: outside the screens' last month.
            old = order(m, "XAUUSD", false, 2100.5, 100, LocalDateTime.now().minusMonths(2));
            // Both executed orders go into the executed map under their ids, and the cancelled one
            // into the cancelled map; the two-month-old one is there to be filtered out.
            a.executed.put(executed.id, executed);
            a.executed.put(old.id, old);
            a.cancelled.put(cancelled.id, cancelled);
        }
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");

        // A market order from the order screen: the app records it in its transaction log.
        BourseActivity bourse = host.orderScreen(main, "EUR");
        // Switches the order screen to its simple form and waits for the size field before typing
        // 0.02 into it.
        bourse.findViewById(R.id.bourse_simple).performClick();
        host.await(() -> bourse.findViewById(R.id.bourse_simple_size).isShown());
        ((EditText) bourse.findViewById(R.id.bourse_simple_size)).setText("0.02");
        bourse.findViewById(R.id.bourse_simple_submit).setTag(null);
        bourse.findViewById(R.id.bourse_simple_submit).performClick();
        // A one-element array holds the position, since the lambda passed to await can only
        // capture effectively final locals.
        MarketState.Position[] opened = new MarketState.Position[1];
        host.await(() -> {
            synchronized (m) {
                // The submitted order counts as done once the account holds a position in EURUSD;
                // the first one found is taken.
                a.positions.values().stream().filter(p -> p.contract.equals("EURUSD")).findFirst().ifPresent(p -> opened[0] = p);
            }
            return opened[0] != null;
        });
        bourse.finish();

        // Home's state tab, then the Deal tab's own page; the last tab of century_layout is the
        // More page.
        main.findViewById(R.id.home_state).performClick();
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.century_layout) != null);
        TabLayout tabs = main.findViewById(R.id.century_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();

        // The stand-in's executed orders of the last month, newest first: the app's market order, then the Gold buy.
        MarketState.Position p = opened[0];
        synchronized (m) {
            // The position id is also a key of the account's executed orders, which is why the
            // executed list is expected to read No. followed by that id.
            assertTrue(a.executed.containsKey(p.id));
        }
        // Rows expected: the EUR/USD market order, then the Gold buy at 2341.25 with an amount of
        // 200 shown as 2.00 lots.
        ExecutedOrderHistoryActivity ex = open(main, R.id.century_more_executed_order, ExecutedOrderHistoryActivity.class,
            R.id.history_profit_recycler, "EUR/USD", "No. " + p.id, "Gold", "2341.25", "2.00 lots", "No. " + executed.id);
        // Two rows, not three: the order done two months ago is left out.
        assertEquals(2, ((RecyclerView) ex.findViewById(R.id.history_profit_recycler)).getAdapter().getItemCount());
        ex.finish();

        // The cancelled GBPUSD sell of amount 30000 at 1.29 is expected as a Sell Limit of 0.30
        // lots with the price shown to five decimals.
        open(main, R.id.century_more_cancelled_order, CancelledOrderHistoryActivity.class,
            R.id.history_profit_recycler, "GBP/USD", "Sell Limit", "0.30 lots", "1.29000", "No. " + cancelled.id).finish();

        // The transaction log holds the market order under the server's reference; its row opens the details.
        TransactionHistoryActivity tr = open(main, R.id.century_more_transaction_history, TransactionHistoryActivity.class,
            R.id.position_summary_recycler, "EUR/USD", "0.02", String.valueOf(p.id));
        RecyclerView list = tr.findViewById(R.id.position_summary_recycler);
        // The transaction log has exactly one row, the market order of size 0.02, listed under the
        // position id.
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the first row opens its details screen.
        list.getChildAt(0).performClick();
        TransactionHistoryDetailsActivity details = host.open(tr, TransactionHistoryDetailsActivity.class);
        // The details must name the reference, contract, side and amount of the position and carry
        // an execution line for it; the whole text is the assertion's message on failure.
        String shown = AppHost.texts(details.findViewById(R.id.history_details_list)).toString();
        assertTrue(shown, shown.contains("Reference: " + p.id) && shown.contains("Contract: EUR/USD")
            && shown.contains("Buy/Sell: " + (p.buy ? "Buy" : "Sell")) && shown.contains("Amount: " + p.qty)
            && shown.contains("Deal " + p.id + " executed"));
    }
}
