/*
 * Checks capital history in gateway mode. With connect2MF off, the test logs demo1 in from the
 * Deal tab and selects the last tab of the Deal page's TabLayout. There the capital history entry
 * is shown and the executed-order entry is hidden. It opens CapitalHistoryActivity and waits for a
 * Deposit row carrying demo1's day-start balance and the note opening deposit. A second instance
 * is then built and destroyed to check that its presenter lets go of its view.
 */
package net.lannevio.copymaster.activity.history;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.android.material.tabs.TabLayout;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.MarketState;

/** Capital history from the Deal tab's More page, which shows it only in gateway mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CapitalHistoryTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void capitalHistoryShowsTheGatewaysLedger() throws Exception {
        host = new AppHost();
        // False selects gateway mode, the only mode in which this test expects the More page to
        // offer capital history.
        host.stand.config.connect2MF = false;
        MainActivity main = host.start();
        host.logInFromDeal(main, "demo1", "demo1234");

        host.await(() -> main.findViewById(R.id.century_layout) != null);
        TabLayout tabs = main.findViewById(R.id.century_layout);
        // The More page is taken as the last tab by index, not by title.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        host.await(() -> main.findViewById(R.id.century_more_waste_book) != null
            && main.findViewById(R.id.century_more_waste_book).isShown());
        // In this mode the executed-order entry must stay hidden while capital history shows.
        assertTrue(!main.findViewById(R.id.century_more_executed_order).isShown());
        main.findViewById(R.id.century_more_waste_book).performClick();
        CapitalHistoryActivity capital = host.open(main, CapitalHistoryActivity.class);

        // The gateway's ledger of the account: its opening deposit.
        MarketState.Account a = host.stand.market.accounts.get("demo1");
        // The expected deposit is the account's day-start balance with two decimals.
        String deposit = MarketState.fmt(a.dayStartBalance, 2);
        host.await(() -> {
            String rows = AppHost.texts(capital.findViewById(R.id.history_profit_recycler)).toString();
            return rows.contains("Deposit") && rows.contains(deposit) && rows.contains("opening deposit");
        });

        // A closed screen is let go by its presenter.
        ActivityController<CapitalHistoryActivity> closed = Robolectric.buildActivity(CapitalHistoryActivity.class, capital.getIntent()).setup();
        closed.pause().stop().destroy();
        assertNull(closed.get().getMvpPresenter().getMView());
    }
}
