/*
 * Checks that the Deal tab's account summary is recomputed from the live1 account and gold's
 * price. The test stops the market, opens a sold XAUUSD position of quantity 100, and logs in
 * through the Deal tab's dialog, whose login entry opens the login screen on its second page. It
 * then moves gold twice. After each move it waits for the floating P/L and compares equity, free
 * margin and margin ratio with values it works out from the same account and contract.
 */
package net.lannevio.copymaster.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.helpers.ConvertUtils;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** The Deal tab's login dialog leads to the demo page; with a position open, the account summary follows the trade server's account (MF mode). */
@RunWith(RobolectricTestRunner.class)
public class AccountSummaryTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryFollowsTheOpenPositionAndThePrices() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        // With the market stopped, the two moves in the loop are the price changes the expected
        // figures are computed from.
        m.stop();
        MarketState.Account acc = m.accounts.get("live1");
        MarketState.Contract gold = m.contracts.get("XAUUSD");
        MarketState.Position sold = host.position("live1", "XAUUSD", false, 100);
        MainActivity main = host.start();

        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hol_login).performClick();
        LogInActivity login = host.open(main, LogInActivity.class);
        // The dialog's login entry opens page 1, but the live login sent next goes through page 0.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem());
        AppHost.send(host.loginPage(login, 0), "live1", "live1234", false);
        host.await(login::isFinishing);

        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.iv_hide) != null && main.findViewById(R.id.iv_hide).isShown());
        main.findViewById(R.id.iv_hide).performClick();
        View deal = main.findViewById(R.id.deal_fragment);
        for (double move : new double[] {1.5, -0.7}) {
            m.move(gold, move);
            // A sell gains when the ask falls: profit is (open price − ask) × qty, rounded to
            // cents. For example, opened at 2340.00 with the ask at 2341.50 and qty 100, it gives
            // −1.50 × 100 = −150.00.
            double profit = MarketState.round((sold.price - gold.ask()) * sold.qty, 2);
            // Margin is the contract's fixed margin. With equity 10000 and margin 2000, free
            // margin is 8000 and the margin ratio 10000 / 2000 × 100 = 500%.
            double equity = acc.balance + profit, margin = gold.margin;
            // Floating P/L is awaited first because the summary updates asynchronously; once it
            // matches the move, the other fields are read at once.
            host.await(() -> text(deal, R.id.century_total_val_floating_pl).equals(ConvertUtils.INSTANCE.formatCurrency(profit)));
            assertEquals(ConvertUtils.INSTANCE.formatCurrency(equity), text(deal, R.id.century_total_val_equity));
            assertEquals(ConvertUtils.INSTANCE.formatCurrency(equity - margin), text(deal, R.id.century_total_val_free_margin));
            assertEquals(ConvertUtils.INSTANCE.formatCurrency(equity / margin * 100) + "%", text(deal, R.id.century_total_val_margin_ratio));
        }
        assertEquals("USD", text(deal, R.id.century_total_val_settle_curr));
        // The trade page shown again.
        main.findViewById(R.id.deal_state).performClick();
        main.findViewById(R.id.deal_my).performClick();
        assertEquals("live1", text(deal, R.id.century_total_val_account_no));
    }
}
