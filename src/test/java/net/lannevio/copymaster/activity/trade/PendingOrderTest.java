/*
 * Places a Buy Limit from the expert page's pending tab, then changes and deletes it from the Deal
 * tab's orders list. After each step it checks account.working in host.stand.market. pick drives
 * the wheel dialogs with synthetic touches, and modify expands the single row and opens
 * ModifyOrderActivity. The steps build on each other: o is the Order object read from the market,
 * and later waits check its fields again under the market lock.
 */
package net.lannevio.copymaster.activity.trade;

import static net.lannevio.copymaster.activity.trade.OrderEntryTest.text;
import static net.lannevio.copymaster.activity.trade.OrderEntryTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.android.material.tabs.TabLayout;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.fragment.bourse.ExpertOrderFragment;
import net.lannevio.copymaster.trade.position.TradePositionFragment;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** A pending order from the expert order page, then changed and deleted from the Deal tab's orders (MF mode). */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the trade page's lists get room under the account summary.
@Config(qualifiers = "w400dp-h1600dp")
public class PendingOrderTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Drags the latest dialog's wheel to the item at index, then confirms. */
    private static void pick(int index) {
        // Must run right after the click that opened the selector, since it takes whichever dialog
        // was shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        long t = SystemClock.uptimeMillis();
        float y = 1000;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        // Read after ACTION_DOWN, which fixes the direction of the drag.
        int start = wheel.getCurrentItem();
        while (wheel.getCurrentItem() != index) {
            // Moving y up by 1 per step drags toward lower indices, and moving it down drags
            // toward higher ones. The loop stops as soon as the wheel reports the wanted item.
            y += index < start ? 1 : -1;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        // Lifts the finger at the last position, so the wheel settles on that item before sure
        // confirms it.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        dialog.findViewById(R.id.dialog_selector_sure).performClick();
    }

    /** Opens ModifyOrderActivity from the modify button of the only row, shown once the row is expanded. */
    private ModifyOrderActivity modify(MainActivity main, RecyclerView orders) throws Exception {
        // Clicks the row only while its modify button is hidden, so a row left expanded by an
        // earlier call is not clicked again.
        if (!orders.getChildAt(0).findViewById(R.id.item_tcm_stop).isShown()) {
            orders.getChildAt(0).findViewById(R.id.item_tcm_layout).performClick();
        }
        host.await(() -> orders.getChildAt(0).findViewById(R.id.item_tcm_stop).isShown());
        orders.getChildAt(0).findViewById(R.id.item_tcm_stop).performClick();
        return host.open(main, ModifyOrderActivity.class);
    }

    @Test
    public void pendingOrderIsPlacedChangedAndDeleted() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        MarketState m = host.stand.market;
        MarketState.Account account = m.accounts.get("live1");
        MarketState.Contract c = m.contracts.get("EURUSD");
        BourseActivity bourse = host.orderScreen(main, "EUR");
        bourse.findViewById(R.id.bourse_expert).performClick();
        host.await(() -> bourse.findViewById(R.id.simple_order_pending) != null);
        bourse.findViewById(R.id.simple_order_pending).performClick();
        ExpertOrderFragment[] page = new ExpertOrderFragment[1];
        // The assignment inside the condition keeps the fragment found on the passing check in
        // page[0].
        host.await(() -> (page[0] = AppHost.fragment(bourse.getSupportFragmentManager(), ExpertOrderFragment.class)) != null
            && page[0].getView() != null && page[0].getView().isShown());
        // Its fields share their ids with the market page's.
        View root = page[0].getView();

        // Buy Limit below the ask, 0.05 lots, stop-loss and take-profit as prices, good till cancelled.
        root.findViewById(R.id.beh_kinds).performClick();
        // Index 0 of the first wheel is Buy Limit, checked on the next line.
        pick(0);
        assertEquals("Buy Limit", text(root, R.id.beh_kinds));
        // A limit 300 points under the ask; the stop-loss sits 200 points under that price and the
        // take-profit 200 above.
        double point = c.point(), price = c.price(true) - 300 * point;
        type(root, R.id.tmo_price_size, MarketState.fmt(price, c.dp));
        type(root, R.id.beh_limit_size, "0.05");
        type(root, R.id.bourse_ebe_loss_size, MarketState.fmt(price - 200 * point, c.dp));
        type(root, R.id.bourse_ebe_profit_size, MarketState.fmt(price + 200 * point, c.dp));
        root.findViewById(R.id.beh_goodtil).performClick();
        // Index 2 of the good-till wheel is good till cancelled, which the server stores as
        // goodTil 1.
        pick(2);
        assertEquals(bourse.getString(R.string.gtc), text(root, R.id.beh_goodtil));
        root.findViewById(R.id.beh_commit).performClick();
        MarketState.Order[] placed = new MarketState.Order[1];
        host.await(() -> {
            synchronized (m) {
                // Skips working orders whose liqMethod is 3, so only the order placed here
                // matches.
                account.working.values().stream().filter(o -> o.liqMethod != 3).findFirst().ifPresent(o -> placed[0] = o);
            }
            return placed[0] != null;
        });
        // Kept as the same object, so the later waits see the server's changes to its fields.
        MarketState.Order o = placed[0];
        assertTrue(o.buy && o.limit);
        assertEquals(price, o.price, point / 2);
        assertEquals(0.05 * c.size, o.amount, 1e-6);
        assertEquals(price - 200 * point, o.cutRate, point / 2);
        assertEquals(price + 200 * point, o.profitRate, point / 2);
        assertEquals(1, o.goodTil);
        bourse.finish();

        // The Deal tab's orders page (its third tab in MF mode) shows it; its modify button opens ModifyOrderActivity.
        main.findViewById(R.id.home_state).performClick();
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.century_layout) != null);
        ((TabLayout) main.findViewById(R.id.century_layout)).getTabAt(2).select();
        RecyclerView[] orders = new RecyclerView[1];
        host.await(() -> {
            TradePositionFragment f = AppHost.fragment(main.getSupportFragmentManager(), TradePositionFragment.class);
            // Yields null while the fragment or its view is not ready yet, so the wait keeps
            // retrying instead of throwing.
            orders[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.century_recycler);
            // One row, showing the order's price formatted to c.dp digits.
            return orders[0] != null && orders[0].getChildCount() == 1
                && AppHost.texts(orders[0]).toString().contains(MarketState.fmt(o.price, c.dp));
        });
        ModifyOrderActivity modify = modify(main, orders[0]);
        // 100 points under the placed price, which is 400 under the ask at placement.
        double lower = price - 100 * point;
        type(modify.getWindow().getDecorView(), R.id.tmo_price_size, MarketState.fmt(lower, c.dp));
        type(modify.getWindow().getDecorView(), R.id.tmo_limit_size, "0.08");
        modify.findViewById(R.id.tmo_modify).performClick();
        // Read under the lock because the server changes o in place.
        host.await(() -> {
            synchronized (m) {
                return Math.abs(o.price - lower) < point / 2 && Math.abs(o.amount - 0.08 * c.size) < 1e-6;
            }
        });
        ModifySuccessActivity done = host.open(modify, ModifySuccessActivity.class);
        // endsWith allows any text before the price in the label.
        assertTrue(text(done.getWindow().getDecorView(), R.id.ms_price).endsWith(MarketState.fmt(lower, c.dp)));
        assertTrue(text(done.getWindow().getDecorView(), R.id.ms_volume).contains("0.08"));
        // The orders list refreshes to the new price.
        host.await(() -> AppHost.texts(orders[0]).toString().contains(MarketState.fmt(lower, c.dp)));

        // Deleting it from ModifyOrderActivity, confirmed in its dialog, removes it from the server and the page.
        modify = modify(main, orders[0]);
        modify.findViewById(R.id.tmo_del).performClick();
        // Confirms by clicking the dialog view whose text is the sure string.
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sure));
        host.await(() -> {
            synchronized (m) {
                return !account.working.containsKey(o.id);
            }
        });
        // Checks the adapter's item count rather than the laid-out children, so the order is gone
        // from the data itself.
        host.await(() -> orders[0].getAdapter().getItemCount() == 0);
    }
}
