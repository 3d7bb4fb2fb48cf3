package net.lannevio.copymaster.activity.history;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.LocalDateTime;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.LogInActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.fragment.LoginFragment;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** History from the Deal tab's More page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** From the launcher to the Deal tab's trade page, logged in as demo1 through LogInActivity. */
    private MainActivity login() throws Exception {
        MainActivity main = host.start();
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.trading_login) != null);
        main.findViewById(R.id.trading_login).performClick();
        LogInActivity login = host.open(main, LogInActivity.class);
        View[] page = new View[1];
        host.await(() -> {
            for (Fragment f : login.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginFragment && f.getView() != null && f.getArguments().getInt("ACCOUNT_TYPE") == 0) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        ((EditText) page[0].findViewById(R.id.login_account_name)).setText("demo1");
        ((EditText) page[0].findViewById(R.id.login_account_pwd)).setText("demo1234");
        page[0].findViewById(R.id.login_action).performClick();
        host.await(() -> {
            return login.isFinishing();
        });
        main.findViewById(R.id.deal_my).performClick();
        return main;
    }

    @Test
    public void profitHistoryShowsTheStandInsClosedPositions() throws Exception {
        host = new AppHost();
        MarketState m = host.stand.market;
        MarketState.Closed c = new MarketState.Closed();
        synchronized (m) {
            c.openId = m.nextId();
            c.liqId = m.nextId();
            c.contract = "XAUUSD";
            c.buy = true;
            c.qty = 100;
            c.openPrice = 2340.5;
            c.closePrice = 2352.25;
            c.pl = 1175;
            c.opened = LocalDateTime.now().minusHours(2);
            c.closed = LocalDateTime.now().minusMinutes(5);
            m.accounts.get("demo1").closed.add(c);
        }
        MainActivity main = login();
        TabLayout tabs = main.findViewById(R.id.century_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        host.await(() -> main.findViewById(R.id.century_more_history) != null && main.findViewById(R.id.century_more_history).isShown());
        main.findViewById(R.id.century_more_history).performClick();
        ProfitHistoryActivity history = host.open(main, ProfitHistoryActivity.class);
        host.await(() -> {
            View root = history.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            String rows = AppHost.texts(history.findViewById(R.id.history_profit_recycler)).toString().replace(",", "");
            return rows.contains("Gold") && rows.contains("1175.00");
        });
    }
}
