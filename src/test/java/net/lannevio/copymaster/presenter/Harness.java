/*
 * Sets App up for presenter tests against one shared StandIns instance. The constructor points the
 * gateway host and RSA key at it and registers on EventBus. gatewayLogin logs in over HTTP, while
 * mfLogin creates FxMobileTraderService in this process and logs in through a ServiceRequester
 * bound to it. Events land in a locked list that received and await read from the test thread.
 * Each instance must be closed, since the EventBus registration and any service belong to it.
 */
package net.lannevio.copymaster.presenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.MFConnection.service.ServiceRequester;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.IResult;
import net.lannevio.copymaster.bean.LoginParam;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.helpers.RSAUtils;
import net.lannevio.copymaster.helpers.SignUtils;
import net.lannevio.copymaster.impl.AccountApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.MarketState;
import stubs.StandIns;

/**
 * Points App at the stand-ins (started once): Retrofit at the HTTP gateway, and, for the MF mode,
 * the trade server and price agent behind a bound FxMobileTraderService. Collects the EventBus codes.
 */
public final class Harness implements AutoCloseable {
    /**
     * Static and only created when null, so the servers start once and are shared by every
     * Harness; nothing here closes them.
     */
    private static StandIns standIns;
    /**
     * Static so account ids keep growing across Harness instances and never clash in the shared
     * market: p1, p2, and so on.
     */
    private static int accounts;
    public final StandIns stand;
    public final App app = App.getInstance();
    public final List<MessageEvent<?>> events = new ArrayList<>();
    public ServiceRequester requester;
    private ServiceController<FxMobileTraderService> controller;

    public Harness() throws Exception {
        // Class lock so two constructors racing cannot both start servers; the trust store is
        // installed once, together with the start.
        synchronized (Harness.class) {
            if (standIns == null) {
                standIns = StandIns.start(0, 0, 0);
                StandIns.installTrustStore();
            }
        }
        stand = standIns;
        app.apiHosts = stand.gateway.baseUrl();
        app.clearOnLogout = false;
        app.resetRetrofit();
        RSAUtils.setPublicKey(stand.gateway.publicKey());
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(MessageEvent<?> event) {
        // Events may be posted from other threads, so add and the stream in received share this
        // lock.
        synchronized (events) {
            events.add(event);
        }
    }

    /** A new account of the stand-ins (password "pw"), so that each test trades on its own. */
    public MarketState.Account newAccount() {
        // The first call gives id "p1", password "pw" and balance 100000, with EURUSD and XAUUSD
        // already on its watch list.
        MarketState.Account a = new MarketState.Account("p" + (++accounts), "pw", 100000);
        a.watchList.addAll(List.of("EURUSD", "XAUUSD"));
        stand.market.accounts.put(a.id, a);
        return a;
    }

    /** Logs an account in over the gateway's account API and makes it App's login. */
    public LoginParam gatewayLogin() throws Exception {
        MarketState.Account a = newAccount();
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> sign = new HashMap<>();
        // Signs id + "1" + password + timestamp in seconds (milliseconds divided by 1000). The
        // same "1" and timestamp go to the gateway as arguments.
        sign.put("oncestr", SignUtils.sign(a.id + "1" + a.password + now));
        sign.put("timestamp_now", String.valueOf(now));
        // execute runs the call synchronously on the test thread; a call that fails yields no
        // usable body, and the next line then throws.
        IResult<LoginParam> res = app.getRetrofit().create(AccountApi.class)
            .loginLegacy(sign, a.id, RSAUtils.encode(a.password), "1").execute().body();
        app.setLoginParam(res.getData());
        return res.getData();
    }

    /** MF mode: binds the trading service on the stand-ins and logs a new account in (event 65). */
    public MarketState.Account mfLogin() throws Exception {
        app.primaryHosts = app.secondaryHosts = "127.0.0.1:" + stand.tradePort;
        app.switchServer();
        app.mfHosts = "127.0.0.1";
        // webUrls and wsHosts carry port numbers as strings, while mfHosts and certHosts carry
        // only the host.
        app.webUrls = String.valueOf(stand.pricePort);
        app.certHosts = "127.0.0.1";
        app.wsHosts = String.valueOf(stand.httpsPort);
        app.clearOnLogout = true;
        app.useBackupService = true;
        // The service is created but never bound through a context; its onBind binder is wrapped
        // directly in a Messenger, so requester talks to it within this process.
        controller = Robolectric.buildService(FxMobileTraderService.class).create();
        requester = new ServiceRequester(new Messenger(controller.get().onBind(new Intent())), null);
        MarketState.Account a = newAccount();
        ConnectionStateHelper.reset();
        app.clientSecret = a.id;
        requester.login(a.id, a.password, null, "1", 0);
        // await throws after 20 s if no event with code 65 arrives.
        await(() -> received(65));
        return a;
    }

    /** Fills the quote page's list from the gateway's product list, as BaseActivity does for a guest. */
    public void loadProductList() throws Exception {
        // Fetched synchronously with a fresh OkHttpClient. Each item's quoteName is appended to
        // QuoteManager's quoteList only if absent, so repeated calls add no duplicates and keep
        // the existing order.
        String body = new OkHttpClient().newCall(new Request.Builder().url(app.getProductListUrl()).build()).execute().body().string();
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<String> quoteList = QuoteManager.getInstance().quoteList;
        for (int i = 0; i < data.length(); i++) {
            String code = data.getJSONObject(i).getString("quoteName");
            if (!quoteList.contains(code)) {
                quoteList.add(code);
            }
        }
    }

    /**
     * True once any collected event has this code, whatever else arrived before or after it.
     */
    public boolean received(int code) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.getCode() == code);
        }
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 20 ms come to about 20 s. The condition is checked before each idle, so
        // one that already holds returns at once.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer in 20 s");
        }
    }

    @Override
    public void close() throws Exception {
        EventBus.getDefault().unregister(this);
        // controller is set only by mfLogin, so gateway-only tests skip the service teardown. The
        // service's connections are closed before it is stopped and destroyed.
        if (controller != null) {
            for (AutoCloseable c : new AutoCloseable[]{app.mainService, app.backupService, app.pushService}) {
                if (c != null) {
                    c.close();
                }
            }
            controller.get().stopped = true;
            controller.get().getScheduler().shutdownNow();
            controller.destroy();
            DataCache.onLogout(false);
        }
    }
}
