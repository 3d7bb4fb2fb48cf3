package net.lannevio.copymaster.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lannevio.copymaster.bean.DataAccount;
import net.lannevio.copymaster.bean.LoginRes;
import net.lannevio.copymaster.bean.MetalOffers;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.sqlite.ClosedPosition;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.Position;

import org.greenrobot.eventbus.EventBus;

/**
 * What the screens show of the trading session: the account, the contracts' settings, the latest
 * prices, the open positions, pending orders and closed positions. Positions, orders and closed
 * positions are also written to the database (ProductRepository).
 */
public class DataCache {
    public static final DataCache instance = new DataCache();
    /** Set once start-up has what the main screen needs. */
    private static volatile boolean loaded;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    private static final Map<String, SymbolConfig> symbolConfigs = new ConcurrentHashMap<>();
    private final Map<String, RecievePriceTick> priceTicks = new ConcurrentHashMap<>();
    private final List<Position> positions = new CopyOnWriteArrayList<>();
    private final List<Mt5Order> mt5Orders = new CopyOnWriteArrayList<>();
    private final List<ClosedPosition> closedPositions = new CopyOnWriteArrayList<>();
    private volatile DataAccount account;

    public static Map<String, SymbolConfig> getSymbolConfigs() {
        return symbolConfigs;
    }

    public void putSymbol(String symbol, SymbolConfig config) {
        symbolConfigs.put(symbol, config);
    }

    public DataAccount getAccount() {
        return account;
    }

    public void putAccount(DataAccount account) {
        this.account = account;
    }

    public Map<String, RecievePriceTick> getPriceTicks() {
        return priceTicks;
    }

    public void putPriceTick(String symbol, RecievePriceTick tick) {
        priceTicks.put(symbol, tick);
    }

    public List<Position> getPositions() {
        return new ArrayList<>(positions);
    }

    /** Replaces the open positions. */
    public void setPositions(List<Position> list) {
        synchronized (positions) {
            positions.clear();
            positions.addAll(list);
        }
        ProductRepository.savePositions(list);
    }

    /** The open position with this ticket, or null. */
    public Position getPosition(String ticket) {
        for (Position p : positions) {
            if (String.valueOf(p.getTicket()).equals(ticket)) {
                return p;
            }
        }
        return null;
    }

    public List<Mt5Order> getOrders() {
        return new ArrayList<>(mt5Orders);
    }

    public void addMt5Order(Mt5Order order) {
        mt5Orders.add(order);
        ProductRepository.saveOrder(order);
    }

    public void clearMt5Orders() {
        mt5Orders.clear();
        ProductRepository.clearOrders();
    }

    /** The pending order with this ticket, or null. */
    public Mt5Order getOrder(String ticket) {
        for (Mt5Order o : mt5Orders) {
            if (String.valueOf(o.getTicket()).equals(ticket)) {
                return o;
            }
        }
        return null;
    }

    public List<ClosedPosition> getClosedPositions() {
        return new ArrayList<>(closedPositions);
    }

    public void addClosedPosition(ClosedPosition position) {
        closedPositions.add(position);
        ProductRepository.saveClosedPosition(position);
    }

    public void clearClosedPositions() {
        closedPositions.clear();
        ProductRepository.clearClosedPositions();
    }

    /** The contract the order screens trade: BourseActivity sets it on opening and on a product change. */
    private static volatile String currentSymbol = "";

    public static String getCurrentSymbol() {
        return currentSymbol;
    }

    public static void setCurrentSymbol(String symbol) {
        currentSymbol = symbol;
    }

    /** Quote rows by symbol as the quote page first built them. */
    public static final Map<String, MetalOffers> quoteCache = new ConcurrentHashMap<>();
    /** Gateway mode: the hub's login (account number and group) and the session's token. */
    public static long loginId;
    public static String serverName = "";
    public static String sessionId = "";
    /** The logged-in account's number: the MF account, or the hub's login in gateway mode. */
    public static String accountNo = "";

    public static void updateLoginRes(LoginRes res) {
        loginId = res.getLogin();
        accountNo = String.valueOf(res.getLogin());
        serverName = res.getGroup();
    }

    /** Whether the hub session has logged in, so that its prices go on to the screens. */
    public static boolean isSystemOpen() {
        return loginId != 0;
    }

    /** Delivers the session's events (the MessageEvents on EventBus) to subscriber, once. */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /** Stops delivering the session's events to subscriber. */
    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Forgets the account's session: account, positions, orders and closed positions. The
     * contract settings and prices stay, since guests see them too. Unless a new login follows at
     * once (autoLogin), the stored positions, orders and closed positions are deleted as well.
     */
    public static void onLogout(boolean autoLogin) {
        instance.account = null;
        instance.positions.clear();
        instance.mt5Orders.clear();
        instance.closedPositions.clear();
        if (!autoLogin) {
            ProductRepository.savePositions(new ArrayList<>());
            ProductRepository.clearOrders();
            ProductRepository.clearClosedPositions();
        }
    }
}
