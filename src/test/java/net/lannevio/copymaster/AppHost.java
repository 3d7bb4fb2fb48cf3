package net.lannevio.copymaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.activity.LogInActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.trade.BourseActivity;
import net.lannevio.copymaster.activity.trade.ModifyStoppedActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.BaseActivity;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductService;
import net.lannevio.copymaster.fragment.LoginFragment;
import net.lannevio.marketmaster.appdemo2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketState;
import stubs.StandIns;

/**
 * Plays the part of Android for the app under Robolectric: starts the stand-ins once, launches
 * WelcomeActivity as the launcher does, creates the services the app starts and binds, and opens the
 * activities it starts, each with the intent it was given.
 */
public final class AppHost implements AutoCloseable {
    private static StandIns standIns;
    public final StandIns stand;
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FxMobileTraderService> service;

    public AppHost() throws Exception {
        synchronized (AppHost.class) {
            if (standIns == null) {
                standIns = StandIns.start(0, 0, 0);
                StandIns.installTrustStore();
            }
        }
        stand = standIns;
        System.setProperty("copymaster.config.url", stand.config.url());
    }

    /** Launches WelcomeActivity from the launcher's intent. */
    public WelcomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** From the launcher to the main screen: the configuration, the trading service, then MainActivity. */
    public MainActivity start() throws Exception {
        return open(launch(), MainActivity.class);
    }

    /** Waits until the activity starts one of the given class, creating started services meanwhile, and opens it. */
    public <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> {
            runServices();
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Creates the trading service once it is started, and hands its binder to those that bind it. */
    public void runServices() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && service == null) {
            service = Robolectric.buildService(FxMobileTraderService.class, started).create().startCommand(0, 1);
            shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FxMobileTraderService.class), service.get().onBind(started));
        }
    }

    /** Runs the main looper, its clock going as time goes, until done holds, for at most 60 s (a loaded machine is slow). */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached in 60 s");
        }
    }

    /** Scrolls the list to its end until the adapter holds n rows (the paging of BaseQuickAdapter). */
    public void pageTo(RecyclerView list, int n) throws Exception {
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            if (list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() >= n;
        });
    }

    /** Logs in from the Me tab's login entry on the live page, as a user does (remember unticked). */
    public void logIn(MainActivity main, String id, String pwd) throws Exception {
        main.findViewById(R.id.home_me).performClick();
        await(() -> main.findViewById(R.id.me_ghost_login1) != null);
        View ghost = main.findViewById(R.id.me_ghost_login1).getVisibility() == View.VISIBLE
            ? main.findViewById(R.id.me_ghost_login1) : main.findViewById(R.id.me_ghost_login);
        ghost.performClick();
        submit(open(main, LogInActivity.class), 0, id, pwd);
    }

    /** Logs in from the Deal tab's trade page (its login page for demo accounts) and shows that page again. */
    public void logInFromDeal(MainActivity main, String id, String pwd) throws Exception {
        main.findViewById(R.id.home_state).performClick();
        await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        await(() -> main.findViewById(R.id.trading_login) != null);
        main.findViewById(R.id.trading_login).performClick();
        submit(open(main, LogInActivity.class), 1, id, pwd);
        main.findViewById(R.id.deal_my).performClick();
    }

    /** Shows the login page at that pager position (0: live accounts, type 1; 1: demo, type 0) and returns it. */
    public View loginPage(LogInActivity login, int position) throws Exception {
        ((ViewPager) login.findViewById(R.id.login_view_pager)).setCurrentItem(position);
        int accountType = position == 0 ? 1 : 0;
        Fragment[] f = new Fragment[1];
        await(() -> {
            for (Fragment x : login.getSupportFragmentManager().getFragments()) {
                if (x instanceof LoginFragment && x.getView() != null && x.requireArguments().getInt("ACCOUNT_TYPE") == accountType) {
                    f[0] = x;
                }
            }
            return f[0] != null;
        });
        return f[0].requireView();
    }

    /** Fills a login page and presses its login button (past its double-tap guard). */
    public static void send(View page, String id, String pwd, boolean remember) {
        ((EditText) page.findViewById(R.id.login_account_name)).setText(id);
        ((EditText) page.findViewById(R.id.login_account_pwd)).setText(pwd);
        ((CheckBox) page.findViewById(R.id.login_remember)).setChecked(remember);
        View action = page.findViewById(R.id.login_action);
        action.setTag(null);
        action.performClick();
    }

    /** Fills the login page at that pager position and sends it; waits until the login screen closes. */
    private void submit(LogInActivity login, int position, String id, String pwd) throws Exception {
        send(loginPage(login, position), id, pwd, false);
        try {
            await(login::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("login of " + id + ": " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Gives the account a position of that contract held since before login, at the price of now. */
    public MarketState.Position position(String account, String contract, boolean buy, double qty) {
        MarketState m = stand.market;
        synchronized (m) {
            MarketState.Position p = new MarketState.Position();
            p.id = m.nextId();
            p.contract = contract;
            p.buy = buy;
            p.qty = qty;
            p.price = m.contracts.get(contract).price(buy);
            p.opened = LocalDateTime.now();
            p.sync = 1;
            m.accounts.get(account).positions.put(p.id, p);
            return p;
        }
    }

    /** From the Deal tab's buy button to the order screen, on the product whose shown name holds name. */
    public BourseActivity orderScreen(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.home_state).performClick();
        await(() -> main.findViewById(R.id.deal_buy) != null && main.findViewById(R.id.deal_buy).isShown());
        main.findViewById(R.id.deal_buy).performClick();
        BourseActivity bourse = open(main, BourseActivity.class);
        await(() -> bourse.findViewById(R.id.bourse_metal_layout) != null);
        bourse.findViewById(R.id.bourse_metal_layout).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.product_picker_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(name)) {
                list.performItemClick(null, i, i);
            }
        }
        return bourse;
    }

    /**
     * From a position row's stop button to ModifyStoppedActivity: sets the stop-loss and take-profit 0.005
     * below and above the contract's bid and sends them; returns {stop-loss, take-profit}.
     */
    public double[] stops(MainActivity main, View stopButton, MarketState.Contract c) throws Exception {
        stopButton.performClick();
        ModifyStoppedActivity stops = open(main, ModifyStoppedActivity.class);
        double sl = MarketState.round(c.bid - 0.005, c.dp), tp = MarketState.round(c.bid + 0.005, c.dp);
        ((EditText) stops.findViewById(R.id.stopped_sl)).setText(MarketState.fmt(sl, c.dp));
        ((EditText) stops.findViewById(R.id.stopped_tp)).setText(MarketState.fmt(tp, c.dp));
        stops.findViewById(R.id.stopped_submit).performClick();
        await(stops::isFinishing);
        return new double[] {sl, tp};
    }

    /** The first fragment of that class under the manager, at any depth, or null. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Clicks the view under root that shows that text. */
    public static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Stops the trading service and its connections, as the system does when the app goes away. */
    @Override
    public void close() throws Exception {
        if (service != null) {
            // The service stops taking work first, so that no relogin runs while its clients close.
            service.get().stopped = true;
            service.get().getScheduler().shutdownNow();
            service.destroy();
            service.get().handler.removeCallbacksAndMessages(null);
            App app = App.getInstance();
            for (AutoCloseable c : new AutoCloseable[]{app.mainService, app.backupService, app.pushService}) {
                if (c != null) {
                    c.close();
                }
            }
            DataCache.onLogout(false);
        }
        // The process ends with the service and the hub's connection: the next launch binds anew.
        ProductService.disconnect(null);
        BaseActivity.Companion.setMService(null);
        BaseActivity.Companion.setMBound(false);
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
