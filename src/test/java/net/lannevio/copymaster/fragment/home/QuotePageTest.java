package net.lannevio.copymaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;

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

import stubs.MarketState;

/**
 * The quote page of the developer build (App.debugMode with the backup trading client): its filter
 * by asset type and its wheel between the quote list and the account's watch list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class QuotePageTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The symbols of the rows the list holds, in order. */
    private static List<String> symbols(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (MetalOffers m : ((ProductStatusAdapter) ((RecyclerView) main.findViewById(R.id.state_recycler)).getAdapter()).getData()) {
            out.add(m.getSymbol());
        }
        return out;
    }

    /** Drags the latest dialog's wheel to its last item, or else its first, then confirms. */
    private static void pickInWheel(boolean last) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        long t = SystemClock.uptimeMillis();
        float to = last ? 0 : 2000;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
        dialog.findViewById(R.id.dialog_selector_sure).performClick();
    }

    private static int iconRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void filterByTypeAndWheelBetweenQuoteAndWatchList() throws Exception {
        App.getInstance().debugMode = true;
        App.getInstance().useBackupService = true;
        host = new AppHost();
        MarketState.Account account = host.stand.market.accounts.get("live1");
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        main.findViewById(R.id.home_quote).performClick();
        List<String> all = new ArrayList<>(host.stand.market.contracts.keySet());
        host.await(() -> main.findViewById(R.id.state_recycler) != null && symbols(main).containsAll(all));

        // The list holds forex and metals, so the filter offers those two types; metals keep only XAU and XAG.
        ImageView filter = main.findViewById(R.id.filter);
        host.await(filter::isShown);
        filter.performClick();
        PopupWindow pop = shadowOf(host.app).getLatestPopupWindow();
        View menu = pop.getContentView();
        assertTrue(pop.isShowing());
        assertTrue(menu.findViewById(R.id.pnt_type1).getVisibility() == View.VISIBLE
            && menu.findViewById(R.id.pnt_type2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.pnt_type3).getVisibility());
        menu.findViewById(R.id.pnt_type2).performClick();
        assertFalse(pop.isShowing());
        assertEquals(List.of("XAUUSD", "XAGUSD"), symbols(main));
        assertEquals(R.drawable.nav_filter_selected, iconRes(filter));
        // A tick redraws the rows without bringing the others back.
        String shown = AppHost.texts(main.findViewById(R.id.state_recycler)).toString();
        host.await(() -> !AppHost.texts(main.findViewById(R.id.state_recycler)).toString().equals(shown));
        assertEquals(List.of("XAUUSD", "XAGUSD"), symbols(main));
        filter.performClick();
        menu.findViewById(R.id.pnt_all).performClick();
        assertEquals(all.size(), symbols(main).size());
        assertEquals(R.drawable.nav_filter, iconRes(filter));

        // The wheel's second entry is the server's watch list of the account, with the edit icon.
        assertEquals(View.GONE, main.findViewById(R.id.edit).getVisibility());
        TextView title = main.findViewById(R.id.tv_title);
        title.performClick();
        pickInWheel(true);
        assertEquals("Watchlist", title.getText().toString());
        synchronized (host.stand.market) {
            assertEquals(account.watchList, symbols(main));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit).getVisibility());
        // Opened on the watch list, the wheel stands on it: confirming keeps it.
        title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selector_sure).performClick();
        assertEquals("Watchlist", title.getText().toString());
        title.performClick();
        pickInWheel(false);
        assertEquals("Quotes", title.getText().toString());
        assertEquals(all.size(), symbols(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.edit).getVisibility());
    }
}
