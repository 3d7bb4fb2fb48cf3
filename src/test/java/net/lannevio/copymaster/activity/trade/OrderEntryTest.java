/*
 * Drives the order screen under Robolectric: it logs in as live1, opens the EUR order screen and
 * places market orders from the fast-trade and expert pages. Each order is checked against the
 * position or orders it produces in host.stand.market. submit and levels share the account field
 * and read the market only while holding its lock, the same lock every other market read here
 * takes. tearDown restores the saved time zone before closing host, so a failure partway through
 * the test cannot leave the Asia/Shanghai zone set for later tests.
 */
package net.lannevio.copymaster.activity.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** Market orders from the order screen, fast trade and expert page, on the stand-in trade server (MF mode). */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {
    private AppHost host;
    private MarketState.Account account;
    /**
     * Captured when the test instance is built, before the test changes the default, so tearDown
     * restores the real device zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        host.close();
    }

    /**
     * The cast needs the id to name an EditText; a missing id makes findViewById return null and
     * the call throw.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView subclass, EditText and Button included.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a submit button (past its double-tap guard) and returns the position the stand-in opens for it. */
    private MarketState.Position submit(View button) throws Exception {
        // Copies the ids from before the click, so a position that was already open is never
        // mistaken for the new one.
        List<Integer> before;
        synchronized (host.stand.market) {
            before = new ArrayList<>(account.positions.keySet());
        }
        button.setTag(null);
        button.performClick();
        // A one-element array, because the lambda may only capture effectively final locals.
        MarketState.Position[] opened = new MarketState.Position[1];
        host.await(() -> {
            synchronized (host.stand.market) {
                // Takes the first id absent from the snapshot; if a click opened more than one
                // position, which one is returned follows the map's iteration order.
                account.positions.values().stream().filter(p -> !before.contains(p.id)).findFirst().ifPresent(p -> opened[0] = p);
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** Waits until the stand-in holds the position's take-profit and stop-loss orders, and returns them. */
    private List<MarketState.Order> levels(MarketState.Position p) throws Exception {
        // Cleared on every pass, so orders from an earlier check do not pile up.
        List<MarketState.Order> out = new ArrayList<>();
        host.await(() -> {
            synchronized (host.stand.market) {
                out.clear();
                out.addAll(MarketState.linked(account, p));
            }
            // Exactly two means both the take-profit and the stop-loss are present; one alone
            // keeps the wait going.
            return out.size() == 2;
        });
        return out;
    }

    @Test
    public void marketOrdersFromFastTradeAndTheExpertPageOpenPositions() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        account = host.stand.market.accounts.get("live1");
        BourseActivity bourse = host.orderScreen(main, "EUR");
        View root = bourse.getWindow().getDecorView();
        assertEquals("EUR/USD", text(root, R.id.bourse_metal_name));
        // c.size converts lots to units, for example 0.1 lots becomes 0.1 * c.size in qty.
        MarketState.Contract c = host.stand.market.contracts.get("EURUSD");

        // Fast trade: a sell from the 0.1 lot preset, shown on the success screen, then a buy of a typed volume.
        root.findViewById(R.id.bourse_simple).performClick();
        host.await(() -> root.findViewById(R.id.bs_buy_layout).isShown() && text(root, R.id.bs_buy_layout).contains("."));
        root.findViewById(R.id.bourse_simple_01).performClick();
        assertEquals("0.1", text(root, R.id.bourse_simple_size));
        // A device zone other than UTC: the success screen shows the order's time in that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        MarketState.Position sell = submit(root.findViewById(R.id.bourse_simple_submit));
        assertTrue(!sell.buy);
        // The 1e-6 tolerance absorbs floating error in 0.1 * c.size.
        assertEquals(0.1 * c.size, sell.qty, 1e-6);
        CreateSuccessActivity done = host.open(bourse, CreateSuccessActivity.class);
        assertEquals(String.valueOf(sell.id), text(done.getWindow().getDecorView(), R.id.create_success_ticket));
        // Shown with two decimals, so 0.1 lots reads "0.10".
        assertEquals("0.10", text(done.getWindow().getDecorView(), R.id.create_success_volume));
        // The format is built after the zone change, so it parses in Asia/Shanghai (UTC+8). A time
        // shown in UTC would land 8 hours off and fail the 60-second check.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(done.getWindow().getDecorView(), R.id.create_success_time)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60_000);
        TimeZone.setDefault(zone);

        root.findViewById(R.id.bs_buy_layout).performClick();
        type(root, R.id.bourse_simple_size, "0.03");
        MarketState.Position buy = submit(root.findViewById(R.id.bourse_simple_submit));
        assertTrue(buy.buy);
        assertEquals(0.03 * c.size, buy.qty, 1e-6);

        // More lots than the dealer fills at once: the queue dialog, then the dealer's fill.
        type(root, R.id.bourse_simple_size, "12");
        MarketState.Position queued = submit(root.findViewById(R.id.bourse_simple_submit));
        // The queued order still opens with all 12 lots.
        assertEquals(12 * c.size, queued.qty, 1e-6);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
            && AppHost.texts(d.getWindow().getDecorView()).contains(bourse.getString(R.string.queue_processing))));

        // Expert page: a buy with stop-loss and take-profit as prices, then as points.
        root.findViewById(R.id.bourse_expert).performClick();
        // The expert page's views appear only after the click, so findViewById can return null at
        // first.
        host.await(() -> root.findViewById(R.id.beb_size) != null && root.findViewById(R.id.beb_size).isShown());
        root.findViewById(R.id.beb_type_buy).performClick();
        type(root, R.id.beb_size, "0.02");
        type(root, R.id.beb_limit_size, "50");
        root.findViewById(R.id.bourse_ebe_top).performClick();
        root.findViewById(R.id.bourse_ebe_price).performClick();
        // Uses the ask because this is a buy: the stop-loss goes 500 points below it and the
        // take-profit 500 above. With point 0.0001 and ask 1.1000, that gives 1.0500 and 1.1500.
        double point = c.point(), ask = c.price(true);
        type(root, R.id.bourse_ebe_loss_size, MarketState.fmt(ask - 500 * point, c.dp));
        type(root, R.id.bourse_ebe_profit_size, MarketState.fmt(ask + 500 * point, c.dp));
        MarketState.Position expert = submit(root.findViewById(R.id.bourse_expert_submit));
        assertTrue(expert.buy);
        assertEquals(0.02 * c.size, expert.qty, 1e-6);
        for (MarketState.Order o : levels(expert)) {
            // o.limit marks the take-profit; half a point of tolerance covers rounding to c.dp
            // digits.
            assertEquals(o.limit ? ask + 500 * point : ask - 500 * point, o.price, point / 2);
        }

        root.findViewById(R.id.bourse_ebe_point).performClick();
        type(root, R.id.bourse_ebe_loss_size, "300");
        type(root, R.id.bourse_ebe_profit_size, "400");
        List<MarketState.Order> points = levels(submit(root.findViewById(R.id.bourse_expert_submit)));
        // 300 points below plus 400 above the fill price are 700 points apart whatever the fill.
        // abs makes the order of the pair irrelevant.
        assertEquals(700, Math.abs(points.get(0).price - points.get(1).price) / point, 0.5);

        // A recreated order screen (a rotation) shows one page, not a restored one under it.
        ActivityController<BourseActivity> again = Robolectric.buildActivity(BourseActivity.class, bourse.getIntent()).setup().recreate();
        // A restored fragment plus a newly added one would count 2 in the bourse_fragment
        // container.
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.bourse_fragment).count());
        again.pause().stop().destroy();
    }
}
