package net.lannevio.copymaster.connection.state;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tracks which parts of a session's first state have been handled since the last reset: account,
 * positions, orders, executed and cancelled orders, prices. When the last of them arrives, event 65
 * (session loaded) is posted once.
 */
public final class ConnectionStateHelper {
    private static final int ACCOUNT = 1, POSITIONS = 2, ORDERS = 4, EXECUTED = 8, CANCELLED = 16, PRICES = 32;
    private static final int ALL = 63;
    private static int received;
    private static boolean notified;

    private ConnectionStateHelper() {
    }

    public static synchronized void reset() {
        received = 0;
        notified = false;
    }

    public static void onAccountUpdated(FxMobileTraderService service) {
        mark(ACCOUNT);
    }

    public static void onPositionsUpdated(FxMobileTraderService service) {
        mark(POSITIONS);
    }

    public static void onOrdersUpdated(FxMobileTraderService service) {
        mark(ORDERS);
    }

    public static void onExecutedOrdersUpdated(FxMobileTraderService service) {
        mark(EXECUTED);
    }

    public static void onCancelledOrdersUpdated(FxMobileTraderService service) {
        mark(CANCELLED);
    }

    public static void onPricesUpdated(FxMobileTraderService service) {
        mark(PRICES);
    }

    private static void mark(int part) {
        synchronized (ConnectionStateHelper.class) {
            received |= part;
            if (received != ALL || notified) {
                return;
            }
            notified = true;
        }
        // The session is loaded: the account is logged in (event 8) under the id it logged in with.
        net.lannevio.copymaster.basic.App app = net.lannevio.copymaster.basic.App.getInstance();
        if (app.savedLoginParam != null) {
            app.savedLoginParam.setAccountId(app.clientSecret);
            app.setLoginParam(app.savedLoginParam);
        }
        EventBus.getDefault().post(new MessageEvent<>(8, ""));
        EventBus.getDefault().post(new MessageEvent<>(65, ""));
    }
}
