package net.lannevio.copymaster.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDateTime;
import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.LogInActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.me.ModifyPasswordActivity;
import net.lannevio.copymaster.activity.me.SettingsActivity;
import net.lannevio.copymaster.activity.trade.BourseActivity;
import net.lannevio.copymaster.activity.trade.CreateSuccessActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductService;
import net.lannevio.copymaster.trade.position.PositionFragment;
import net.lannevio.copymaster.trade.position.TradePositionFragment;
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
 * Gateway mode (the configuration's connect2MF false) from the launcher: a guest's prices, HTTP login on
 * LogInActivity, the hub's initial download on the Deal tab, live prices and P/L, then a pending order, a market
 * order, new stops, an order deleted and the password changed (after a wrong old one) through the screens, each
 * checked against the stand-ins' market state.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the trade page's lists get room under the account summary.
@Config(qualifiers = "w400dp-h1600dp")
public class GatewayScreensTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void loginDownloadPricesAndTradingOverTheHub() throws Exception {
        host = new AppHost();
        host.stand.config.connect2MF = false;
        MarketState m = host.stand.market;
        MarketState.Account a = m.accounts.get("demo1");
        MarketState.Contract eurusd = m.contracts.get("EURUSD");
        // Held before login: a long EURUSD position and a EURUSD buy limit well below the price.
        MarketState.Position held = host.position("demo1", "EURUSD", true, 10000);
        MarketState.Order waiting = new MarketState.Order();
        synchronized (m) {
            waiting.id = m.nextId();
            waiting.contract = "EURUSD";
            waiting.buy = waiting.limit = true;
            waiting.price = MarketState.round(eurusd.bid - 0.01, eurusd.dp);
            waiting.amount = 10000;
            waiting.created = waiting.amended = LocalDateTime.now();
            a.working.put(waiting.id, waiting);
        }

        // As a guest: the home page's product cards and the quote list show the hub's moving prices.
        MainActivity main = host.start();
        View cards = main.findViewById(R.id.home_product_vp);
        host.await(() -> AppHost.texts(cards).stream().anyMatch(t -> t.matches("[0-9.]+")));
        String cardsShown = text(cards);
        host.await(() -> !text(cards).equals(cardsShown));
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.state_recycler) != null && text(main.findViewById(R.id.state_recycler)).contains(eurusd.scName));
        String guestShown = text(main.findViewById(R.id.state_recycler));
        host.await(() -> !text(main.findViewById(R.id.state_recycler)).equals(guestShown));

        // Log in from the Deal tab's trade page.
        host.logInFromDeal(main, "demo1", "demo1234");
        assertTrue(ProductService.isReady());
        assertEquals("demo1", App.getInstance().getLoginParam().getAccountId());

        // The initial download: the held position and the waiting order on the trade page.
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> view(main, PositionFragment.class) != null && view(main, TradePositionFragment.class) != null);
        RecyclerView positions = view(main, PositionFragment.class).findViewById(R.id.century_recycler);
        RecyclerView orders = view(main, TradePositionFragment.class).findViewById(R.id.century_recycler);
        host.await(() -> count(positions) == 1 && text(positions).contains(MarketState.fmt(held.price, eurusd.dp))
            && count(orders) == 1 && text(orders).contains(MarketState.fmt(waiting.price, eurusd.dp)));

        // Prices tick: the position's current price and P/L move together.
        View row = positions.getChildAt(0);
        String first = text(row);
        host.await(() -> !text(row).equals(first) && !label(row, R.id.item_ph_new).equals(MarketState.fmt(0, eurusd.dp)));
        host.await(() -> {
            float now = Float.parseFloat(label(row, R.id.item_ph_new));
            float profit = Float.parseFloat(label(row, R.id.item_ph_profit).replace(",", ""));
            return Math.abs((now - held.price) * 10000 - profit) < 0.011;
        });
        // The account summary as the hub reports it: equity, margin level and used margin, moving with the prices.
        View deal = main.findViewById(R.id.deal_fragment);
        double margin = 0.1 * eurusd.margin;
        host.await(() -> {
            double equity;
            synchronized (m) {
                equity = MarketState.round(a.balance + (eurusd.bid - held.price) * held.qty, 2);
            }
            return label(deal, R.id.century_total_val_balance).equals(String.format("%.2f", equity))
                && label(deal, R.id.century_total_val_free_margin).equals(String.format("%.2f%%", MarketState.round(equity / margin * 100, 2)))
                && label(deal, R.id.century_total_val_equity).equals(String.format("%.2f", margin));
        });
        // ... and in the quote list.
        main.findViewById(R.id.deal_state).performClick();
        RecyclerView quotes = main.findViewById(R.id.state_recycler);
        host.await(() -> text(quotes).contains(eurusd.name) || text(quotes).contains(eurusd.scName));
        String shown = text(quotes);
        host.await(() -> !text(quotes).equals(shown));

        // A pending order (expert page, sell limit 0.1 lot above the bid).
        main.findViewById(R.id.deal_my).performClick();
        main.findViewById(R.id.deal_buy).performClick();
        BourseActivity expert = host.open(main, BourseActivity.class);
        expert.findViewById(R.id.bourse_expert).performClick();
        host.await(() -> expert.findViewById(R.id.simple_order_pending) != null);
        expert.findViewById(R.id.simple_order_pending).performClick();
        host.await(() -> expert.findViewById(R.id.tmo_price_size) != null && expert.findViewById(R.id.tmo_price_size).isShown());
        MarketState.Contract traded = m.contracts.get(DataCache.getCurrentSymbol());
        double limit = MarketState.round(traded.bid + 100 * traded.point(), traded.dp);
        ((EditText) expert.findViewById(R.id.tmo_price_size)).setText(MarketState.fmt(limit, traded.dp));
        ((EditText) expert.findViewById(R.id.beh_limit_size)).setText("0.1");
        expert.findViewById(R.id.beh_commit).performClick();
        host.open(expert, CreateSuccessActivity.class);
        MarketState.Order placed = a.working.values().stream().filter(o -> o.id != waiting.id && o.liqMethod != 3).findFirst().get();
        assertEquals(limit, placed.price, traded.point() / 2);
        assertTrue(placed.limit && !placed.buy);
        host.await(() -> count(orders) == 2);

        // A market order (fast trade, sell 0.1 lot): a new short position on the server and on the trade page.
        main.findViewById(R.id.deal_buy).performClick();
        BourseActivity bourse = host.open(main, BourseActivity.class);
        host.await(() -> bourse.findViewById(R.id.bourse_simple_size) != null);
        ((EditText) bourse.findViewById(R.id.bourse_simple_size)).setText("0.1");
        bourse.findViewById(R.id.bourse_simple_submit).performClick();
        host.open(bourse, CreateSuccessActivity.class);
        MarketState.Position sold = a.positions.values().stream().filter(p -> p.id != held.id).findFirst().get();
        assertTrue(!sold.buy && sold.contract.equals(DataCache.getCurrentSymbol()));
        assertEquals(0.1 * m.contracts.get(sold.contract).size, sold.qty, 1e-6);
        host.await(() -> count(positions) == 2);

        // New stops for the held position (ModifyStoppedActivity from its row).
        host.await(() -> positions.getChildCount() == 2);
        row(positions, MarketState.fmt(held.price, eurusd.dp)).findViewById(R.id.item_cpm_layout).performClick();
        host.await(() -> row(positions, MarketState.fmt(held.price, eurusd.dp)) != null
            && row(positions, MarketState.fmt(held.price, eurusd.dp)).findViewById(R.id.item_cpm_stop).isShown());
        double[] levels = host.stops(main, row(positions, MarketState.fmt(held.price, eurusd.dp)).findViewById(R.id.item_cpm_stop), eurusd);
        double sl = levels[0], tp = levels[1];
        synchronized (m) {
            List<MarketState.Order> linked = MarketState.linked(a, held);
            assertEquals(2, linked.size());
            for (MarketState.Order o : linked) {
                assertEquals(o.limit ? tp : sl, o.price, eurusd.point() / 2);
            }
        }

        // Delete the waiting order from the orders page.
        host.await(() -> orders.getChildCount() == 2);
        row(orders, MarketState.fmt(waiting.price, eurusd.dp)).findViewById(R.id.item_tcm_layout).performClick();
        host.await(() -> row(orders, MarketState.fmt(waiting.price, eurusd.dp)) != null
            && row(orders, MarketState.fmt(waiting.price, eurusd.dp)).findViewById(R.id.item_tcm_unwind).isShown());
        row(orders, MarketState.fmt(waiting.price, eurusd.dp)).findViewById(R.id.item_tcm_unwind).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.click(confirm.getWindow().getDecorView(), main.getString(R.string.sure));
        host.await(() -> !a.working.containsKey(waiting.id) && count(orders) == 1);
        assertTrue(a.working.containsKey(placed.id));

        // Change the password (Me, settings, ModifyPasswordActivity).
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_settings) != null);
        main.findViewById(R.id.me_settings).performClick();
        SettingsActivity settings = host.open(main, SettingsActivity.class);
        settings.findViewById(R.id.settings_modify).performClick();
        ModifyPasswordActivity password = host.open(settings, ModifyPasswordActivity.class);
        ((EditText) password.findViewById(R.id.modify_pwd_old)).setText("demo4321");
        ((EditText) password.findViewById(R.id.modify_pwd_new)).setText("abc12345");
        ((EditText) password.findViewById(R.id.modify_pwd_new_re)).setText("abc12345");
        password.findViewById(R.id.modify_pwd_sure).performClick();
        host.await(() -> password.getString(R.string.tips_old_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.modify_pwd_old)).setText("demo1234");
        password.findViewById(R.id.modify_pwd_sure).performClick();
        host.await(() -> "abc12345".equals(a.password));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View view) {
        return AppHost.texts(view).toString();
    }

    /** The shown row of the list that shows that text, or null. */
    private static View row(RecyclerView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(shown)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view of the first fragment of that class in the activity, or null. */
    private static View view(MainActivity main, Class<? extends Fragment> cls) {
        Fragment f = AppHost.fragment(main.getSupportFragmentManager(), cls);
        return f == null ? null : f.getView();
    }
}
