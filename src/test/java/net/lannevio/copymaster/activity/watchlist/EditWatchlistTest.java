package net.lannevio.copymaster.activity.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.adapter.ProductStatusAdapter;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.bean.MetalOffers;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;

/**
 * EditWatchlistActivity from the quote page's watch list in the developer build (App.debugMode with
 * the backup trading client): reorder, delete refused for contracts with a position or an order,
 * and the list submitted to the trade server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class EditWatchlistTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The names the list's rows show, in order. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_contract_name)).getText().toString());
        }
        return out;
    }

    /** Clicks the view of that id in the row showing name, and lets the list lay out anew. */
    private static void tap(RecyclerView list, String name, int id) {
        list.getChildAt(names(list).indexOf(name)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> symbols(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (MetalOffers m : ((ProductStatusAdapter) ((RecyclerView) main.findViewById(R.id.state_recycler)).getAdapter()).getData()) {
            out.add(m.getSymbol());
        }
        return out;
    }

    @Test
    public void reorderDeleteRefusedForOpenContractsAndSubmit() throws Exception {
        App.getInstance().debugMode = true;
        App.getInstance().useBackupService = true;
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Account a = m.accounts.get("live1");
        // live1 watches EURUSD, XAUUSD and GBPUSD, holds an XAUUSD position and a GBPUSD limit order.
        host.position("live1", "XAUUSD", true, 100);
        synchronized (m) {
            a.watchList = new ArrayList<>(List.of("EURUSD", "XAUUSD", "GBPUSD"));
            MarketState.Order o = new MarketState.Order();
            o.id = m.nextId();
            o.contract = "GBPUSD";
            o.buy = true;
            o.limit = true;
            o.price = 1.2;
            o.amount = 1000;
            o.created = o.amended = LocalDateTime.now();
            a.working.put(o.id, o);
        }
        String eur = m.contracts.get("EURUSD").name, gold = m.contracts.get("XAUUSD").name, gbp = m.contracts.get("GBPUSD").name;
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");

        // The quote page's wheel to its watch list, then its edit icon.
        main.findViewById(R.id.home_quote).performClick();
        host.await(() -> main.findViewById(R.id.tv_title) != null && main.findViewById(R.id.tv_title).isShown());
        main.findViewById(R.id.tv_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        dialog.findViewById(R.id.dialog_selector_sure).performClick();
        host.await(() -> symbols(main).equals(List.of("EURUSD", "XAUUSD", "GBPUSD")));
        main.findViewById(R.id.edit).performClick();
        EditWatchlistActivity edit = host.open(main, EditWatchlistActivity.class);
        RecyclerView list = edit.findViewById(R.id.history_recycler);
        host.await(() -> names(list).equals(List.of(eur, gold, gbp)));

        // Up moves a row to the top.
        tap(list, gbp, R.id.iv_up);
        assertEquals(List.of(gbp, eur, gold), names(list));

        // Gold has a position, GBP/USD an order: neither may go; EUR/USD may (the list is local until submitted).
        TextView delete = edit.findViewById(R.id.tv_delete_all);
        tap(list, gold, R.id.iv_check);
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();
        assertEquals(edit.getString(R.string.watchlist_add_position), ShadowToast.getTextOfLatestToast());
        tap(list, gold, R.id.iv_check);
        tap(list, gbp, R.id.iv_check);
        delete.performClick();
        assertEquals(edit.getString(R.string.watchlist_add_order), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(gbp, eur, gold), names(list));
        tap(list, gbp, R.id.iv_check);
        tap(list, eur, R.id.iv_check);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(gbp, gold), names(list));
        synchronized (m) {
            assertEquals(List.of("EURUSD", "XAUUSD", "GBPUSD"), a.watchList);
        }

        // Submitted, the trade server holds the new list.
        edit.findViewById(R.id.top_bar_more).performClick();
        host.await(() -> {
            synchronized (m) {
                return a.watchList.equals(List.of("GBPUSD", "XAUUSD"));
            }
        });
        host.await(() -> edit.getString(R.string.watchlist_saved).equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.top_bar_back).performClick();
        assertTrue(edit.isFinishing());
        // The quote page's watch list shows the saved list.
        host.await(() -> symbols(main).equals(List.of("GBPUSD", "XAUUSD")));
    }
}
