/*
 * Runs FxMobileTraderService in Robolectric against the local servers StandIns starts, and records
 * everything the service posts on EventBus. standIns() starts those servers once per JVM. The
 * constructor writes their ports into App's host fields, registers for events, creates the service
 * and wraps its binder in a ServiceRequester. Tests send requests through requester and then call
 * await, which runs the main looper and takes the first matching event out of the shared list.
 * Every harness must be closed, which unregisters it, closes App's connections and stops the
 * service.
 */
package net.lannevio.copymaster.MFConnection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.MFConnection.service.ServiceRequester;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIns;

/**
 * Binds FxMobileTraderService under Robolectric, points App at the stand-in servers through the
 * settings the configuration fills, and collects the EventBus events the service posts.
 */
public final class ServiceHarness implements AutoCloseable {
    /**
     * The constructor writes it into App.demoHosts.
     */
    static final String GUEST_SECRET = "stub-guest-secret";
    /**
     * Static, so every harness and test class in the JVM shares the same servers, and synchronized
     * standIns() guards their one-time start.
     */
    private static StandIns standIns;

    final StandIns stand;
    final App app;
    final ServiceController<FxMobileTraderService> controller;
    final FxMobileTraderService service;
    final ServiceRequester requester;
    /**
     * onEvent and await can run on different threads, so each read or write locks this list.
     */
    private final List<MessageEvent<?>> events = new ArrayList<>();

    /** The stand-ins run once per test run; accounts t1..t16, each with password "<id>pw". */
    static synchronized StandIns standIns() throws Exception {
        if (standIns == null) {
            StringBuilder accounts = new StringBuilder();
            for (int i = 1; i <= 16; i++) {
                // For i = 1 this appends "t1:t1pw:100000", and for i = 2 it appends
                // ",t2:t2pw:100000". login() later sends user + "pw" to match.
                accounts.append(i > 1 ? "," : "").append("t").append(i).append(":t").append(i).append("pw:100000");
            }
            // The property holds the account list only while StandIns.start runs, and afterwards
            // its earlier value, or its absence, is put back.
            String before = System.getProperty("stubs.accounts");
            System.setProperty("stubs.accounts", accounts.toString());
            standIns = StandIns.start(0, 0, 0);
            if (before == null) {
                System.clearProperty("stubs.accounts");
            } else {
                System.setProperty("stubs.accounts", before);
            }
            // Installed once, inside the same guarded block, before any harness points App at the
            // HTTPS port.
            StandIns.installTrustStore();
        }
        return standIns;
    }

    ServiceHarness(boolean backupService) throws Exception {
        stand = standIns();
        app = App.getInstance();
        // Primary and secondary both name the trade port before switchServer, so whichever one it
        // picks reaches the same server.
        app.secondaryHosts = "127.0.0.1:" + stand.tradePort;
        app.primaryHosts = "127.0.0.1:" + stand.tradePort;
        app.switchServer();
        app.mfHosts = "127.0.0.1";
        // Holds only the price port. A test replaces it with "closedPort,pricePort" to make the
        // first agent fail.
        app.webUrls = String.valueOf(stand.pricePort);
        app.demoHosts = GUEST_SECRET;
        app.certHosts = "127.0.0.1";
        app.wsHosts = String.valueOf(stand.httpsPort);
        app.apiHosts = "https://127.0.0.1:" + stand.httpsPort + "/";
        app.useBackupService = backupService;
        app.clearOnLogout = true;
        // Registered before the service is created, so events posted during create are collected
        // too.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(FxMobileTraderService.class).create();
        service = controller.get();
        // A binder from onBind in a Messenger is the same path a bound client uses, so requests go
        // through the service's message handling.
        requester = new ServiceRequester(new Messenger(service.onBind(new Intent())), null);
    }

    @Subscribe
    public void onEvent(MessageEvent<?> event) {
        synchronized (events) {
            events.add(event);
            // Wakes an await blocked in wait(50), so it scans again at once.
            events.notifyAll();
        }
    }

    /** The first event with this code whose payload matches, waiting up to 20 s; it is consumed. */
    <T> T await(int code, Predicate<T> payload) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (MessageEvent<?> e : events) {
                    if (e.getCode() == code && payload.test((T) e.getMsg())) {
                        events.remove(e);
                        return (T) e.getMsg();
                    }
                }
                events.wait(50);
            }
        }
        // fail throws AssertionError, so the return is reached only in form.
        fail("no event " + code);
        return null;
    }

    <T> T await(int code) throws InterruptedException {
        return await(code, p -> true);
    }

    /** Runs what the main looper has queued (the service's Messenger). */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops every collected event, so later waits cannot match something posted earlier.
     */
    void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /** Logs in as LoginPresenter does and waits until the session is loaded (event 65). */
    void login(String user) throws InterruptedException {
        // ConnectionStateHelper state is static and shared by all harnesses in the JVM, so it is
        // reset before each login.
        ConnectionStateHelper.reset();
        // Login expects clientSecret to equal the user, and the wrong-password test sets it the
        // same way.
        app.clientSecret = user;
        requester.login(user, user + "pw", null, "1", 0);
        // Code 68 is consumed first and then code 65, so both are gone before the test's own
        // waits.
        await(68);
        await(65);
    }

    /** The cached tick of a contract, waiting for one. */
    RecievePriceTick tick(String symbol) throws InterruptedException {
        // Polls DataCache instead of events. Unlike await it does not fail: after 20 s without a
        // tick it returns null.
        long end = System.currentTimeMillis() + 20000;
        while (DataCache.instance.getPriceTicks().get(symbol) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return DataCache.instance.getPriceTicks().get(symbol);
    }

    @Override
    public void close() throws Exception {
        EventBus.getDefault().unregister(this);
        // Any of these may be null, for example mainService after a logout, so each is checked
        // before closing.
        for (AutoCloseable c : new AutoCloseable[]{app.mainService, app.backupService, app.pushService}) {
            if (c != null) {
                c.close();
            }
        }
        // The stopped flag and shutdownNow end scheduled work before destroy tears the service
        // down.
        service.stopped = true;
        service.getScheduler().shutdownNow();
        controller.destroy();
    }
}
