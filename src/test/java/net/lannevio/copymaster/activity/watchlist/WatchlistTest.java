package net.lannevio.copymaster.activity.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.chart.ChartActivity;
import net.lannevio.copymaster.activity.trade.BourseActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;

/**
 * The watch list of a logged-in account, kept by the trade server: the chart's toggle, and the
 * contract search through the platform HTTPS stand-in with its history. The watch list lives on the
 * backup (MA) trading client, which App.useBackupService selects; no configuration flag sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The laid-out row of list whose view textId shows one of the contract's names. */
    private static View row(RecyclerView list, int textId, MarketState.Contract c) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            String name = t == null ? "" : t.getText().toString();
            if (name.contains(c.name) || name.contains(c.scName) || name.contains(c.tcName) || name.contains(c.code)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(SearchContractActivity search, String text) {
        EditText edit = search.findViewById(R.id.edt_search);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void chartToggleSearchAndHistoryWorkOnTheServersWatchList() throws Exception {
        App.getInstance().useBackupService = true;
        host = new AppHost();
        MarketState.Account account = host.stand.market.accounts.get("demo1");
        MarketState.Contract eurusd = host.stand.market.contracts.get("EURUSD");
        MarketState.Contract gbpusd = host.stand.market.contracts.get("GBPUSD");
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");

        // From the quote row to the chart, whose star takes EURUSD off the watch list.
        main.findViewById(R.id.home_state).performClick();
        View[] quote = new View[1];
        host.await(() -> (quote[0] = row(main.findViewById(R.id.state_recycler), R.id.item_state_code, eurusd)) != null);
        quote[0].findViewById(R.id.ll_name).performClick();
        ChartActivity chart = host.open(main, ChartActivity.class);
        host.await(() -> chart.findViewById(R.id.iv_watchlist).getVisibility() == View.VISIBLE);
        assertTrue(account.watchList.contains("EURUSD"));
        chart.findViewById(R.id.iv_watchlist).performClick();
        host.await(() -> !account.watchList.contains("EURUSD"));
        assertEquals(List.of("XAUUSD"), account.watchList);
        host.await(() -> chart.getString(R.string.watchlist_removed).equals(ShadowToast.getTextOfLatestToast()));

        // The search finds GBPUSD on the platform; picking it keeps it in the history and opens its chart.
        chart.findViewById(R.id.top_bar_search).performClick();
        SearchContractActivity search = host.open(chart, SearchContractActivity.class);
        type(search, "GBP");
        View[] found = new View[1];
        host.await(() -> (found[0] = row(search.findViewById(R.id.search_recycler), R.id.tv_contract_name, gbpusd)) != null);
        found[0].findViewById(R.id.ll_search_contract).performClick();
        assertTrue(search.isFinishing());
        ChartActivity gbpChart = host.open(search, ChartActivity.class);
        host.await(() -> ((TextView) gbpChart.findViewById(R.id.tv_name)).getText().length() > 0);
        // Logged in, the chart's buy button opens the order screen.
        gbpChart.findViewById(R.id.lme_btm_buy).performClick();
        host.open(gbpChart, BourseActivity.class);

        gbpChart.findViewById(R.id.top_bar_search).performClick();
        SearchContractActivity again = host.open(gbpChart, SearchContractActivity.class);
        RecyclerView history = again.findViewById(R.id.history_recycler);
        View[] kept = new View[1];
        host.await(() -> (kept[0] = row(history, R.id.tv_contract_name, gbpusd)) != null);
        kept[0].findViewById(R.id.iv_remove).performClick();
        host.await(() -> history.getAdapter().getItemCount() == 0);
        type(again, "zzq");
        host.await(() -> again.getString(R.string.search_no_result).equals(ShadowToast.getTextOfLatestToast()));
    }
}
