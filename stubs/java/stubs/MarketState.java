package stubs;

import app.stream.event.MarketEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Stand-in data, not a real server's: the state that the stand-ins for the trade server, the guest price
 * agent and the platform HTTPS service (which the app's maker runs) share. Contracts whose prices move by
 * a random walk, accounts with their positions, orders, closed positions and watch lists, the sessions
 * logged in and the day's secret. Changes are made while holding this object's lock.
 */
public final class MarketState {
    public static final class Contract {
        public final String code, name, scName, tcName, baseCurrency, chart;
        public final int dp, size, spread;
        /** Margin per lot; min and step of a trade in lots. */
        public final double margin, minLots = 0.01, stepLots = 0.01;
        public double bid, hi, low, closeBid;
        public long tag;

        Contract(String code, String name, String scName, String tcName, int dp, int size, int spread, double margin, double price) {
            this.code = code;
            this.name = name;
            this.scName = scName;
            this.tcName = tcName;
            this.baseCurrency = code.substring(0, 3);
            this.chart = code + ".C";
            this.dp = dp;
            this.size = size;
            this.spread = spread;
            this.margin = margin;
            this.bid = this.hi = this.low = this.closeBid = price;
        }

        public double point() {
            return BigDecimal.ONE.movePointLeft(dp).doubleValue();
        }

        public double ask() {
            return round(bid + spread * point(), dp);
        }

        /** The price a trade on that side gets: buy at the ask, sell at the bid. */
        public double price(boolean buy) {
            return buy ? ask() : bid;
        }
    }

    public static final class Account {
        public final String id, name;
        public String password, pwdToken = "";
        public double balance, dayStartBalance, dayPl;
        public List<String> watchList = new ArrayList<>();
        public final Map<Integer, Position> positions = new TreeMap<>();
        public final Map<Integer, Order> working = new TreeMap<>(), executed = new TreeMap<>(), cancelled = new TreeMap<>();
        public final List<Closed> closed = new ArrayList<>();

        public Account(String id, String password, double balance) {
            this.id = id;
            this.name = "Stand-in " + id;
            this.password = password;
            this.balance = this.dayStartBalance = balance;
        }
    }

    public static final class Position {
        public int id;
        public String contract;
        public boolean buy;
        public double qty, price;
        public LocalDateTime opened;
        public long sync;
    }

    public static final class Order {
        public int id, goodTil, oco = -1, liqMethod = -1;
        /** As the last change of the order sent them ("ordertype", "tif"). */
        public int orderType, timeInForce;
        public String contract, liqRef = "";
        public boolean buy, limit;
        public double price, amount, profitRate = -1, cutRate = -1, exPrice, exAmount;
        public LocalDateTime created, amended, done;
    }

    public static final class Closed {
        public int openId, liqId;
        public String contract;
        public boolean buy;
        public double qty, openPrice, closePrice, pl;
        public LocalDateTime opened, closed;
    }

    public final Map<String, Contract> contracts = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Session id given at a trade login -> account id; the price agent accepts these. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Report group -> recommended contracts, as the platform's guest info gives them. */
    public final Map<String, List<String>> recommended = new ConcurrentHashMap<>();
    public final int maxWatchList = 20, maxMarketSubs = 50;
    /** Deals of more lots than this wait for the dealing desk. */
    public double dealerLots = 10;
    private final List<Consumer<Contract>> tickListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final Random random = new Random();
    private ScheduledExecutorService ticker;
    private LocalDate secretDate;
    private String secret;

    /** Five contracts quoted in USD, and the accounts of "id:password:balance,..." (for example demo1:demo1234:100000). */
    public static MarketState demo(String accounts) {
        MarketState m = new MarketState();
        m.add(new Contract("EURUSD", "EUR/USD", "欧元/美元", "歐元/美元", 5, 100000, 15, 1000, 1.085));
        m.add(new Contract("GBPUSD", "GBP/USD", "英镑/美元", "英鎊/美元", 5, 100000, 20, 1000, 1.27));
        m.add(new Contract("AUDUSD", "AUD/USD", "澳元/美元", "澳元/美元", 5, 100000, 18, 1000, 0.66));
        m.add(new Contract("XAUUSD", "Gold", "黄金", "黃金", 2, 100, 50, 2000, 2350));
        m.add(new Contract("XAGUSD", "Silver", "白银", "白銀", 3, 5000, 30, 1500, 28.5));
        m.recommended.put("DEMOPLATFM", Arrays.asList("EURUSD", "XAUUSD", "GBPUSD"));
        for (String entry : accounts.split(",")) {
            String[] f = entry.trim().split(":");
            Account a = new Account(f[0], f[1], Double.parseDouble(f[2]));
            a.watchList.addAll(Arrays.asList("EURUSD", "XAUUSD"));
            m.accounts.put(a.id, a);
        }
        return m;
    }

    private void add(Contract c) {
        contracts.put(c.code, c);
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    /** The day's secret: 16 random hex characters, new each calendar day. */
    public synchronized String todaySecret() {
        if (!LocalDate.now().equals(secretDate)) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            secret = String.format("%016x", new java.math.BigInteger(1, bytes));
            secretDate = LocalDate.now();
        }
        return secret;
    }

    public void addTickListener(Consumer<Contract> listener) {
        tickListeners.add(listener);
    }

    /** Moves each contract with probability 1/2 by -3..3 points every period; listeners hear of each move. */
    public synchronized void startTicker(long periodMillis) {
        if (ticker != null || periodMillis <= 0) {
            return;
        }
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stubs-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(() -> contracts.values().forEach(c -> {
            if (random.nextBoolean()) {
                move(c, (random.nextInt(7) - 3) * c.point());
            }
        }), periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    /** Sets a new bid (never below 10 points) and tells the listeners. */
    public void move(Contract c, double delta) {
        synchronized (this) {
            c.bid = round(Math.max(c.bid + delta, 10 * c.point()), c.dp);
            c.hi = Math.max(c.hi, c.bid);
            c.low = Math.min(c.low, c.bid);
            c.tag++;
        }
        for (Consumer<Contract> l : tickListeners) {
            try {
                l.accept(c);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop() {
        if (ticker != null) {
            ticker.shutdownNow();
        }
    }

    public static double round(double v, int dp) {
        return BigDecimal.valueOf(v).setScale(dp, RoundingMode.HALF_UP).doubleValue();
    }

    public static String fmt(double v, int dp) {
        return BigDecimal.valueOf(v).setScale(dp, RoundingMode.HALF_UP).toPlainString();
    }

    /** A message from key, value pairs. */
    public static MarketEvent msg(int group, int type, String... keyValues) {
        MarketEvent e = new MarketEvent(group, type);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            e.put(keyValues[i], keyValues[i + 1]);
        }
        return e;
    }

    /** A list message: noitem, then each row's fields with the suffix 1..n. */
    public static MarketEvent rows(MarketEvent e, List<Map<String, String>> rows) {
        e.put("noitem", String.valueOf(rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            int n = i + 1;
            rows.get(i).forEach((k, v) -> e.put(k + n, v));
        }
        return e;
    }

    /**
     * (7,1) contract settings; with full=1 also the prices. Prices go out raw (the bid), and the client adds
     * the spreads of (7,3), shifted by dp, to get its bid and ask.
     */
    public synchronized MarketEvent settings(Collection<Contract> list, boolean full) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Contract c : list) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("_is", "1");
            r.put("mkt", c.code);
            r.put("crate", "1");
            r.put("name", c.name);
            r.put("ename", c.name);
            r.put("tcname", c.tcName);
            r.put("scname", c.scName);
            r.put("bc", c.baseCurrency);
            r.put("cc", "USD");
            r.put("cs", String.valueOf(c.size));
            r.put("dq", "1");
            r.put("view", "1");
            r.put("trade", "1");
            r.put("bsd", "1");
            r.put("op", String.valueOf(c.dp));
            r.put("tsmax", "100");
            r.put("tsmin", "1");
            r.put("bint", "1");
            r.put("aint", "1");
            r.put("dp", String.valueOf(c.dp));
            r.put("cdq", "1");
            // The asset class: 0 forex, 1 bullion (the metals, XAU and XAG).
            r.put("currencytype", c.code.startsWith("XA") ? "1" : "0");
            r.put("closebid", fmt(c.closeBid, c.dp));
            r.put("closeask", fmt(c.closeBid + c.spread * c.point(), c.dp));
            if (full) {
                putPrice(r, c);
            }
            rows.add(r);
        }
        MarketEvent e = rows(new MarketEvent(7, 1), rows);
        if (full) {
            e.put("full", "1");
        }
        return e;
    }

    /** (7,3) spreads in points and the lot limits of each contract. */
    public static MarketEvent spreads(Collection<Contract> list) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Contract c : list) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("mkt", c.code);
            r.put("bs", "0");
            r.put("as", String.valueOf(c.spread));
            r.put("mtl", String.valueOf(c.minLots));
            r.put("itl", String.valueOf(c.stepLots));
            rows.add(r);
        }
        return rows(new MarketEvent(7, 3), rows);
    }

    /** (7,4) one contract's raw price. */
    public synchronized MarketEvent tick(Contract c) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("mkt", c.code);
        putPrice(r, c);
        MarketEvent e = new MarketEvent(7, 4);
        r.forEach((k, v) -> e.put(k + "1", v));
        return e;
    }

    private static void putPrice(Map<String, String> r, Contract c) {
        r.put("bid", fmt(c.bid, c.dp));
        r.put("ask", fmt(c.bid, c.dp));
        r.put("hi", fmt(c.hi, c.dp));
        r.put("low", fmt(c.low, c.dp));
        r.put("hiask", fmt(c.hi, c.dp));
        r.put("lowask", fmt(c.low, c.dp));
        r.put("tag", String.valueOf(c.tag));
    }

    /** The working take-profit and stop-loss orders that liquidate the position. */
    public static List<Order> linked(Account a, Position p) {
        List<Order> list = new ArrayList<>();
        for (Order o : a.working.values()) {
            if (o.liqMethod == 3 && o.liqRef.startsWith(p.id + "|")) {
                list.add(o);
            }
        }
        return list;
    }

    /** Moves a working order to the cancelled ones. */
    public static void cancel(Account a, Order o) {
        a.working.remove(o.id);
        o.done = LocalDateTime.now();
        a.cancelled.put(o.id, o);
    }

    /** Books qty of the position as closed at px under the ref liqId; a position closed in full leaves the account. */
    public static Closed close(Account a, Position p, double qty, double px, int liqId) {
        Closed c = new Closed();
        c.openId = p.id;
        c.liqId = liqId;
        c.contract = p.contract;
        c.buy = p.buy;
        c.qty = qty;
        c.openPrice = p.price;
        c.closePrice = px;
        c.pl = round((p.buy ? px - p.price : p.price - px) * qty, 2);
        c.opened = p.opened;
        c.closed = LocalDateTime.now();
        a.closed.add(c);
        a.balance = round(a.balance + c.pl, 2);
        a.dayPl = round(a.dayPl + c.pl, 2);
        p.qty = round(p.qty - qty, 2);
        p.sync++;
        if (p.qty <= 0) {
            a.positions.remove(p.id);
        }
        return c;
    }
}
