package net.lannevio.copymaster.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.me.FollowOrderManageActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.MarketState;

/**
 * Gateway mode, a listed trader (live1, followed by every other account): the Me tab's wallet with a record's
 * details, and the follow orders: the trader's open orders and its followers, from the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WalletTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aTradersWalletRecordsFollowOrdersAndFollowersFromTheMeTab() throws Exception {
        host = new AppHost();
        host.stand.config.connect2MF = false;
        host.position("live1", "XAUUSD", true, 100);
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        // Back on the Me tab (from another tab: the page refreshes as it shows): the trader's panel, from the
        // gateway login's trader type, and not the follower's.
        main.findViewById(R.id.home_state).performClick();
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_lump_trader).isShown() && !main.findViewById(R.id.me_lump_normal).isShown());
        List<Map<String, Object>> follows = host.stand.gateway.follows.stream().filter(f -> "live1".equals(f.get("trader"))).toList();
        assertTrue(follows.size() > 0);
        Map<String, Object> follow = follows.get(0);
        double paid = (double) follow.get("amount");

        // The wallet: the opening deposit (money in, today), then a subscription income per follower, the balance running.
        main.findViewById(R.id.me_wallet).performClick();
        MyWalletActivity wallet = host.open(main, MyWalletActivity.class);
        RecyclerView records = wallet.findViewById(R.id.recycler);
        host.await(() -> records.getChildCount() == 1 + follows.size());
        double balance;
        synchronized (host.stand.market) {
            balance = host.stand.market.accounts.get("live1").dayStartBalance;
        }
        View deposit = records.getChildAt(0);
        assertEquals(List.of(wallet.getString(R.string.wallet_detail_t3), String.format("+%,d points", Math.round(balance)), LocalDate.now(java.time.ZoneOffset.UTC).toString()),
            List.of(label(deposit, R.id.item_wallet_title), label(deposit, R.id.item_wallet_point), label(deposit, R.id.item_wallet_time)));
        View income = records.getChildAt(1);
        assertEquals(List.of(wallet.getString(R.string.wallet_detail_t1), "+" + Math.round(paid) + " points", "Balance: " + (balance + paid)),
            List.of(label(income, R.id.item_wallet_title), label(income, R.id.item_wallet_point), label(income, R.id.item_wallet_balance)));

        // Its details, loaded by the record's id: the subscriber and the follow.
        income.performClick();
        WalletRecordDetailActivity detail = host.open(wallet, WalletRecordDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.wrd_recycler);
        host.await(() -> AppHost.texts(rows).contains(follow.get("aid")));
        assertEquals(detail.getString(R.string.wallet_detail_t1), label(detail.getWindow().getDecorView(), R.id.wrd_type));
        assertTrue(AppHost.texts(rows).contains(follow.get("follower")));

        // The follow orders: the open position, copied by every follower; then the followers' tab with each
        // one's name, amount paid and the totals.
        main.findViewById(R.id.me_follow_order).performClick();
        FollowOrderManageActivity manage = host.open(main, FollowOrderManageActivity.class);
        RecyclerView orders = manage.findViewById(R.id.recycler);
        host.await(() -> orders.getChildCount() == 1);
        assertTrue(AppHost.texts(orders).contains(manage.getString(R.string.item_follower_order_count) + " : " + follows.size()));
        ((ViewPager) manage.findViewById(R.id.en_view_pager)).setCurrentItem(2);
        RecyclerView list = manage.findViewById(R.id.mf_recycler);
        host.await(() -> list.getChildCount() == follows.size());
        MarketState.Account follower = host.stand.market.accounts.get((String) follow.get("follower"));
        assertTrue(AppHost.texts(list).contains(follower.name));
        assertEquals(String.format("%.2f", follows.stream().mapToDouble(f -> (double) f.get("amount")).sum()), label(manage.getWindow().getDecorView(), R.id.mf_toll_total));
    }

    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
