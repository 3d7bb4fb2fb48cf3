package net.lannevio.copymaster.trade.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.trade.ModifyUnwindActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;

/** Positions with live P/L, the position summary, closing and modifying positions, pending orders. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The texts of the Deal tab's position rows. */
    private static String rows(android.app.Activity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        RecyclerView list = main.findViewById(R.id.century_recycler);
        return list == null ? "" : AppHost.texts(list).toString();
    }

    /** The P/L shown on the first row. */
    private static String profit(MainActivity main) {
        rows(main);
        return ((TextView) main.findViewById(R.id.item_ph_profit)).getText().toString();
    }

    /** Closes lots of the first row's position through its unwind button and ModifyUnwindActivity. */
    private void unwind(MainActivity main, String lots) throws Exception {
        RecyclerView list = main.findViewById(R.id.century_recycler);
        list.findViewById(R.id.item_cpm_layout).performClick();
        rows(main);
        list.findViewById(R.id.item_cpm_unwind).performClick();
        ModifyUnwindActivity unwind = host.open(main, ModifyUnwindActivity.class);
        ((EditText) unwind.findViewById(R.id.unwind_volume)).setText(lots);
        unwind.findViewById(R.id.unwind_submit).performClick();
        host.await(unwind::isFinishing);
    }

    /**
     * One launch (the app's static state is per process): the stand-in's position shows with a live P/L, then
     * its unwind closes part of it and then the rest.
     */
    @Test
    public void positionsShowLiveProfitAndUnwindClosesPartThenAll() throws Exception {
        host = new AppHost();
        MarketState.Position p = host.position("demo1", "EURUSD", true, 10000);
        MarketState.Account acc = host.stand.market.accounts.get("demo1");
        MainActivity main = host.start();
        host.logInFromDeal(main, "demo1", "demo1234");
        MarketState.Contract eurusd = host.stand.market.contracts.get("EURUSD");
        // The row of the stand-in's position: contract, side, 0.10 lots, its open price; then its P/L moves.
        host.await(() -> rows(main).contains(eurusd.name) && rows(main).contains("0.10")
            && rows(main).contains(MarketState.fmt(p.price, eurusd.dp)));
        String first = profit(main);
        host.await(() -> !profit(main).equals(first));

        unwind(main, "0.04");
        host.await(() -> rows(main).contains("0.06"));
        synchronized (host.stand.market) {
            assertEquals(6000, p.qty, 1e-9);
            assertEquals(4000, acc.closed.get(acc.closed.size() - 1).qty, 1e-9);
        }

        unwind(main, "0.06");
        host.await(() -> !rows(main).contains(eurusd.name));
        synchronized (host.stand.market) {
            assertTrue(!acc.positions.containsKey(p.id));
            assertEquals(2, acc.closed.size());
        }
    }
}
