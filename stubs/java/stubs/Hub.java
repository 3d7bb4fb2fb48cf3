package stubs;

import static stubs.MarketState.cancel;
import static stubs.MarketState.linked;

import stubs.MarketState.Account;
import stubs.MarketState.Closed;
import stubs.MarketState.Contract;
import stubs.MarketState.Order;
import stubs.MarketState.Position;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app maker's SignalR trade hub of gateway mode (the hub that ProductManager drives), on
 * loopback. It speaks the JSON-lines protocol of the SignalR client stand-in (stubs/lib/.../hubs/HubConnection):
 * a connect line whose URL carries ?token= (an access token of the HTTP gateway stand-in; none: a guest, served
 * LoginReq and prices, its other requests refused; another: the connection is closed), invocations
 * {"H","M","A","I"} answered {"I"} (or {"I","E"} for an unknown method or a guest's request), events {"H","M","A"}.
 * Methods: LoginReq (event LoginRes {login, group}, then updateSettings C/G records), InitialDownload(seq, login, 0,
 * time) (InitialRes S, A, C*, G*, P*, O*, L*, E, then RecievePriceStat per contract), newMarketOrder and
 * newPendingOrder (orderRes {msgSeq, rtnCode 0 or the error}, orderResult {.., rtnCode 10009 or the error}),
 * modifyOrder and deleteOrder (orderRes {msgSeq, ticket, rtnCode, type, time}), ChangePassword (ChgPwdRes; 3006 a wrong
 * old password, as the app's ModifyPasswordActivity reads it).
 * Return codes are MT5's: 10009 done, 10004 requote, 10013 invalid request, 10014 invalid volume, 10015 invalid
 * price, 10016 invalid stops, 10019 no money.
 * State is the shared MarketState: contracts, accounts, positions (lots = qty / contract size), working orders,
 * closed positions. A position's stop-loss and take-profit are liquidation orders in the account's working orders,
 * as the trade server stand-in keeps them; it also fills pending orders as prices move. Every tick goes to the
 * logged-in sessions as RecievePriceTick: the raw quote (bid plus half the spread, in bid and ask) that the client
 * widens by the spread ("G" spreadDiff); then any change of the account since the last report goes out as
 * UpdateOrders (L, then P, then O; action 1 new, 2 changed, 3 gone) and UpdateAccount.
 */
public final class Hub {
    private static final Gson GSON = new Gson();
    private final MarketState market;
    private final Gateway gateway;
    /** Account id -> the hub's numeric login. */
    private final Map<String, Long> logins = new ConcurrentHashMap<>();
    private final AtomicLong nextLogin = new AtomicLong(800000);
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubs-hub-worker");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket server;

    public Hub(MarketState market, Gateway gateway) {
        this.market = market;
        this.gateway = gateway;
        market.addTickListener(this::onTick);
    }

    /** Listens on loopback (port 0 takes a free port); returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread reader = new Thread(() -> serve(s), "stubs-hub-" + s.getPort());
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stubs-hub");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** The URL the app's copymaster.hub.url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/signalr";
    }

    public void stop() {
        worker.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        sessions.forEach(Session::close);
    }

    private final class Session {
        final Socket socket;
        final Writer out;
        String hub = "TradeHub";
        Account account;
        long login;
        volatile boolean loggedIn;
        boolean downloaded;
        /** What the client was last told: position / order id -> its record, the closed positions reported, the funds. */
        final Map<Integer, String> positions = new HashMap<>(), orders = new HashMap<>();
        int closed;
        String funds = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(JsonObject m) {
            try {
                out.write(m.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void event(String method, Object... args) {
            JsonObject m = new JsonObject();
            m.addProperty("H", hub);
            m.addProperty("M", method);
            JsonArray a = new JsonArray();
            for (Object arg : args) {
                a.add(GSON.toJsonTree(arg));
            }
            m.add("A", a);
            write(m);
        }

        void record(String event, String dataId, Object data) {
            event(event, map("dataId", dataId, "dataObject", GSON.toJson(data), "login", login));
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void serve(Socket socket) {
        Session s = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            s = new Session(socket);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                if (m.has("C")) {
                    if (!connect(s, m)) {
                        break;
                    }
                } else if (m.has("M")) {
                    Session session = s;
                    worker.execute(() -> invoke(session, m));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent a line that is not JSON
        } finally {
            if (s != null) {
                s.close();
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }

    /** The connect line: the account is the one the gateway gave the URL's token to. */
    private boolean connect(Session s, JsonObject m) {
        String token = "";
        String query = URI.create(m.get("U").getAsString()).getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("token=")) {
                token = pair.substring(6);
            }
        }
        synchronized (market) {
            String id = gateway.tokens.get(token);
            s.account = id == null ? null : market.accounts.get(id);
        }
        if (s.account == null && !token.isEmpty()) {
            return false;
        }
        if (m.has("H") && m.getAsJsonArray("H").size() > 0) {
            s.hub = m.getAsJsonArray("H").get(0).getAsString();
        }
        s.login = s.account == null ? nextLogin.incrementAndGet() : logins.computeIfAbsent(s.account.id, k -> nextLogin.incrementAndGet());
        sessions.add(s);
        return true;
    }

    private void invoke(Session s, JsonObject m) {
        JsonArray args = m.has("A") ? m.getAsJsonArray("A") : new JsonArray();
        JsonObject arg = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("I", m.get("I"));
        try {
            if (s.account == null && !m.get("M").getAsString().equalsIgnoreCase("loginreq")) {
                throw new IllegalArgumentException("not logged in");
            }
            switch (m.get("M").getAsString().toLowerCase(Locale.ROOT)) {
                case "loginreq":
                    s.loggedIn = true;
                    s.event("LoginRes", map("login", s.login, "group", s.account == null ? "" : s.account.id.startsWith("demo") ? "demo\\USD" : "real\\USD"));
                    settings(s, "updateSettings");
                    break;
                case "initialdownload":
                    if (args.size() < 2 || args.get(1).getAsLong() != s.login) {
                        throw new IllegalArgumentException("not this session's login");
                    }
                    download(s);
                    break;
                case "newmarketorder":
                    marketOrder(s, arg);
                    break;
                case "newpendingorder":
                    pendingOrder(s, arg);
                    break;
                case "modifyorder":
                    modify(s, arg);
                    break;
                case "deleteorder":
                    delete(s, arg);
                    break;
                case "changepassword":
                    changePassword(s, arg);
                    break;
                default:
                    throw new IllegalArgumentException("unknown method " + m.get("M").getAsString());
            }
        } catch (RuntimeException e) {
            answer.addProperty("E", String.valueOf(e.getMessage()));
        }
        s.write(answer);
        for (Session other : sessions) {
            if (other.account == s.account) {
                sync(other);
            }
        }
    }

    // ---- download, settings and ticks ----

    private void settings(Session s, String event) {
        List<Object[]> records = new ArrayList<>();
        synchronized (market) {
            int order = 0;
            for (Contract c : market.contracts.values()) {
                records.add(new Object[] {"C", map("symbol", c.code, "path", path(c), "type", c.code.startsWith("XA") ? 2 : 1,
                    "digits", c.dp, "contractSize", c.size, "offset", 0, "enable", 1, "tickStep", c.point(), "point", c.point(),
                    "isTrading", 0, "sortOrder", order++, "counterCurrency", "USD")});
            }
            for (Contract c : market.contracts.values()) {
                records.add(new Object[] {"G", map("pathStr", path(c), "spreadDiff", c.spread, "stopLimitPoint", 0,
                    "stopLimitPrice", 0, "volumeMin", c.minLots, "volumeMax", 100, "volumeStep", c.stepLots, "isTrading", 0)});
            }
        }
        records.forEach(r -> s.record(event, (String) r[0], r[1]));
    }

    private static String path(Contract c) {
        return (c.code.startsWith("XA") ? "Metals/" : "Forex/") + c.code;
    }

    private void download(Session s) {
        synchronized (s) {
            s.downloaded = false;
            s.positions.clear();
            s.orders.clear();
        }
        s.record("InitialRes", "S", map());
        s.record("InitialRes", "A", account(s.account));
        settings(s, "InitialRes");
        List<Object[]> records = new ArrayList<>();
        List<Map<String, Object>> stats = new ArrayList<>();
        synchronized (market) {
            Account a = s.account;
            positionRows(a).forEach((id, row) -> {
                s.positions.put(id, GSON.toJson(row));
                records.add(new Object[] {"P", live(a.positions.get(id), row, 1)});
            });
            orderRows(a).forEach((id, row) -> {
                s.orders.put(id, GSON.toJson(row));
                row.put("Action", 1);
                records.add(new Object[] {"O", row});
            });
            for (Closed c : a.closed) {
                if (c.closed.toLocalDate().equals(LocalDate.now())) {
                    records.add(new Object[] {"L", closedRow(c)});
                }
            }
            s.closed = a.closed.size();
            s.funds = funds(a);
            long today = seconds(LocalDate.now().atStartOfDay());
            for (Contract c : market.contracts.values()) {
                stats.add(map("Symbol", c.code, "High", c.hi, "Low", c.low, "Open", c.closeBid, "Close", c.closeBid,
                    "OpenTimestamp", today, "CloseTimestamp", System.currentTimeMillis() / 1000));
            }
        }
        synchronized (s) {
            records.forEach(r -> s.record("InitialRes", (String) r[0], r[1]));
            s.record("InitialRes", "E", map());
            s.downloaded = true;
        }
        stats.forEach(stat -> s.event("RecievePriceStat", stat));
    }

    private void onTick(Contract c) {
        Map<String, Object> tick;
        synchronized (market) {
            double raw = MarketState.round(c.bid + c.spread / 2 * c.point(), c.dp);
            tick = map("symbol", c.code, "name", c.name, "bid", raw, "ask", raw, "datetimeStamp", System.currentTimeMillis() / 1000);
        }
        for (Session s : sessions) {
            if (s.loggedIn) {
                s.event("RecievePriceTick", tick);
            }
            sync(s);
        }
    }

    /** Reports what changed in the session's account since it was last told: closed positions, positions, orders, funds. */
    private void sync(Session s) {
        synchronized (s) {
            if (!s.downloaded) {
                return;
            }
            List<Object[]> records = new ArrayList<>();
            Object funds = null;
            synchronized (market) {
                Account a = s.account;
                for (; s.closed < a.closed.size(); s.closed++) {
                    records.add(new Object[] {"L", closedRow(a.closed.get(s.closed))});
                }
                diff(s.positions, positionRows(a), "P", records, a);
                diff(s.orders, orderRows(a), "O", records, null);
                if (!s.funds.equals(funds(a))) {
                    s.funds = funds(a);
                    funds = account(a);
                }
            }
            records.forEach(r -> s.record("UpdateOrders", (String) r[0], r[1]));
            if (funds != null) {
                s.event("UpdateAccount", funds);
            }
        }
    }

    private void diff(Map<Integer, String> told, Map<Integer, Map<String, Object>> now, String dataId, List<Object[]> records, Account a) {
        for (Integer id : new ArrayList<>(told.keySet())) {
            if (!now.containsKey(id)) {
                Map<String, Object> gone = GSON.fromJson(told.remove(id), Map.class);
                gone.put("Ticket", id);
                gone.put("Action", 3);
                records.add(new Object[] {dataId, gone});
            }
        }
        now.forEach((id, row) -> {
            String text = GSON.toJson(row);
            String before = told.put(id, text);
            if (!text.equals(before)) {
                int action = before == null ? 1 : 2;
                records.add(new Object[] {dataId, a != null ? live(a.positions.get(id), row, action) : with(row, "Action", action)});
            }
        });
    }

    // ---- records, as the client's beans read them ----

    private static long seconds(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private String funds(Account a) {
        return MarketState.fmt(a.balance, 2) + "/" + MarketState.fmt(usedMargin(a), 2) + "/" + MarketState.fmt(equity(a), 2);
    }

    private Map<String, Object> account(Account a) {
        synchronized (market) {
            double margin = usedMargin(a), equity = MarketState.round(equity(a), 2);
            return map("balance", a.balance, "accountNo", a.id, "accountName", a.name, "settleCurr", "USD",
                "accountType", a.id.startsWith("demo") ? 0 : 1, "name", a.name, "leverage", 100, "credit", 0,
                "profit", MarketState.round(a.positions.values().stream().mapToDouble(this::profit).sum(), 2), "margin", margin,
                "nowEquity", equity, "nowMargin", margin, "nowMarginLevel", margin > 0 ? MarketState.round(equity / margin * 100, 2) : 0);
        }
    }

    /** Each open position without its live fields: the stop-loss and take-profit are its liquidation orders' prices. */
    private Map<Integer, Map<String, Object>> positionRows(Account a) {
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Position p : a.positions.values()) {
            Contract c = market.contracts.get(p.contract);
            double sl = 0, tp = 0;
            for (Order o : linked(a, p)) {
                if (o.limit) {
                    tp = o.price;
                } else {
                    sl = o.price;
                }
            }
            rows.put(p.id, map("Ticket", p.id, "Symbol", p.contract, "Type", p.buy ? 0 : 1, "Volume", lots(c, p.qty),
                "OpenPrice", p.price, "OpenTime", seconds(p.opened), "SL", sl, "TP", tp, "Swap", 0, "Commission", 0, "Taxes", 0));
        }
        return rows;
    }

    /** The row with the position's current closing price and profit and the action. */
    private Map<String, Object> live(Position p, Map<String, Object> row, int action) {
        Map<String, Object> r = with(row, "Action", action);
        r.put("CurrentPrice", market.contracts.get(p.contract).price(!p.buy));
        r.put("Profit", MarketState.round(profit(p), 2));
        return r;
    }

    /** The pending orders (not the liquidation orders of positions): MT5 types 2 buy limit .. 5 sell stop. */
    private Map<Integer, Map<String, Object>> orderRows(Account a) {
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Order o : a.working.values()) {
            if (o.liqMethod != 3) {
                Contract c = market.contracts.get(o.contract);
                double lots = lots(c, o.amount);
                rows.put(o.id, map("Ticket", o.id, "Symbol", o.contract, "Type", (o.limit ? 2 : 4) + (o.buy ? 0 : 1),
                    "InitialVolume", lots, "RemainVolume", lots, "PriceOrder", o.price, "SL", Math.max(o.cutRate, 0),
                    "TP", Math.max(o.profitRate, 0), "State", 1, "TimeSetup", seconds(o.created), "GoodTillType", o.goodTil));
            }
        }
        return rows;
    }

    private Map<String, Object> closedRow(Closed c) {
        Contract k = market.contracts.get(c.contract);
        return map("Ticket", c.openId, "PositionID", c.openId, "Symbol", c.contract, "Type", c.buy ? 0 : 1,
            "Volume", lots(k, c.qty), "OpenPrice", c.openPrice, "ClosedPrice", c.closePrice, "Price", c.closePrice,
            "SL", 0, "TP", 0, "Swap", 0, "Commission", 0, "Taxes", 0, "Profit", c.pl, "Time", seconds(c.closed), "OpenTime", seconds(c.opened));
    }

    // ---- requests ----

    /** A request turned down with an MT5 return code. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    private void marketOrder(Session s, JsonObject r) {
        long seq = r.has("msgSeq") ? r.get("msgSeq").getAsLong() : 0;
        int type = num(r, "type").intValue();
        int code = 10009;
        Map<String, Object> result = map();
        try {
            synchronized (market) {
                Account a = s.account;
                Contract c = contract(r);
                boolean buy = type == 0;
                double lots = num(r, "volume").doubleValue();
                if (type != 0 && type != 1) {
                    throw new Refused(10013);
                }
                checkLots(c, lots);
                double px = c.price(buy);
                double asked = num(r, "orderPrice").doubleValue();
                long dev = num(r, "dev").longValue();
                if (asked > 0 && dev >= 0 && Math.abs(px - asked) > dev * c.point() + 1e-9) {
                    throw new Refused(10004);
                }
                long ticket = num(r, "positionID").longValue();
                Order deal = new Order();
                deal.id = market.nextId();
                deal.contract = c.code;
                deal.buy = buy;
                deal.price = deal.exPrice = px;
                deal.amount = deal.exAmount = lots * c.size;
                deal.created = deal.amended = deal.done = LocalDateTime.now();
                if (ticket != 0) {
                    Position p = a.positions.get((int) ticket);
                    if (p == null || p.buy == buy) {
                        throw new Refused(10013);
                    }
                    close(a, p, Math.min(p.qty, lots * c.size), px, deal.id);
                    deal.liqMethod = 3;
                    deal.liqRef = p.id + "|" + MarketState.fmt(lots, 2);
                } else {
                    if (equity(a) - usedMargin(a) < lots * c.margin) {
                        throw new Refused(10019);
                    }
                    Position p = new Position();
                    p.id = market.nextId();
                    p.contract = c.code;
                    p.buy = buy;
                    p.qty = lots * c.size;
                    p.price = px;
                    p.opened = LocalDateTime.now();
                    p.sync = 1;
                    stops(a, p, num(r, "SL").doubleValue(), num(r, "TP").doubleValue(), -1);
                    a.positions.put(p.id, p);
                    ticket = p.id;
                }
                a.executed.put(deal.id, deal);
                result = map("symbol", c.code, "ticket", ticket, "type", type, "price", px, "volume", lots,
                    "takeProfit", num(r, "TP"), "stopLoss", num(r, "SL"), "commission", 0, "comment", "", "reason", 0);
            }
        } catch (Refused e) {
            code = e.code;
        }
        answer(s, r, seq, type, code, result);
    }

    private void pendingOrder(Session s, JsonObject r) {
        long seq = r.has("msgSeq") ? r.get("msgSeq").getAsLong() : 0;
        int type = num(r, "type").intValue();
        int code = 10009;
        Map<String, Object> result = map();
        try {
            synchronized (market) {
                Contract c = contract(r);
                double lots = num(r, "volume").doubleValue();
                if (type < 2 || type > 5) {
                    throw new Refused(10013);
                }
                checkLots(c, lots);
                Order o = new Order();
                o.id = market.nextId();
                o.contract = c.code;
                o.buy = type % 2 == 0;
                o.limit = type <= 3;
                o.amount = lots * c.size;
                o.goodTil = num(r, "typeTime").intValue();
                o.created = o.amended = LocalDateTime.now();
                price(c, o, num(r, "orderPrice").doubleValue(), num(r, "SL").doubleValue(), num(r, "TP").doubleValue());
                s.account.working.put(o.id, o);
                result = map("symbol", c.code, "ticket", o.id, "type", type, "price", o.price, "volume", lots,
                    "takeProfit", num(r, "TP"), "stopLoss", num(r, "SL"), "commission", 0, "comment", "", "reason", 0);
            }
        } catch (Refused e) {
            code = e.code;
        }
        answer(s, r, seq, type, code, result);
    }

    /** orderRes (accepted or the error), then orderResult (done or the error). */
    private static void answer(Session s, JsonObject r, long seq, int type, int code, Map<String, Object> result) {
        s.event("orderRes", map("msgSeq", seq, "rtnCode", code == 10009 ? 0 : code));
        result.put("msgSeq", seq);
        result.put("rtnCode", code);
        result.put("type", type);
        result.put("requestId", r.has("userRequestID") ? r.get("userRequestID").getAsString() : "");
        result.put("time", System.currentTimeMillis() / 1000);
        s.event("orderResult", result);
    }

    /** A position's new stop-loss and take-profit (ModifyPosition), or a pending order's price, volume, SL/TP (UpdateOrder). */
    private void modify(Session s, JsonObject r) {
        long ticket = num(r, "ticket").longValue();
        int code = 0, type = 0;
        try {
            synchronized (market) {
                Account a = s.account;
                Position p = a.positions.get((int) ticket);
                Order o = a.working.get((int) ticket);
                if (p != null) {
                    type = p.buy ? 0 : 1;
                    checkStops(p, num(r, "SL").doubleValue(), num(r, "TP").doubleValue());
                    for (Order old : linked(a, p)) {
                        cancel(a, old);
                    }
                    stops(a, p, num(r, "SL").doubleValue(), num(r, "TP").doubleValue(), -1);
                    p.sync++;
                } else if (o != null && o.liqMethod != 3) {
                    Contract c = market.contracts.get(o.contract);
                    type = (o.limit ? 2 : 4) + (o.buy ? 0 : 1);
                    double lots = num(r, "amount").doubleValue();
                    if (lots > 0) {
                        checkLots(c, lots);
                    }
                    price(c, o, num(r, "orderPrice").doubleValue(), num(r, "SL").doubleValue(), num(r, "TP").doubleValue());
                    if (lots > 0) {
                        o.amount = lots * c.size;
                    }
                    if (r.has("goodTil") && r.get("goodTil").getAsInt() >= 0) {
                        o.goodTil = r.get("goodTil").getAsInt();
                    }
                    o.amended = LocalDateTime.now();
                } else {
                    throw new Refused(10013);
                }
            }
        } catch (Refused e) {
            code = e.code;
        }
        s.event("orderRes", map("msgSeq", num(r, "msgSeq"), "ticket", ticket, "rtnCode", code, "type", type,
            "time", System.currentTimeMillis() / 1000));
    }

    private void delete(Session s, JsonObject r) {
        long ticket = num(r, "ticket").longValue();
        int code = 0, type = 0;
        synchronized (market) {
            Order o = s.account.working.get((int) ticket);
            if (o == null || o.liqMethod == 3) {
                code = 10013;
            } else {
                type = (o.limit ? 2 : 4) + (o.buy ? 0 : 1);
                cancel(s.account, o);
            }
        }
        s.event("orderRes", map("msgSeq", num(r, "msgSeq"), "ticket", ticket, "rtnCode", code, "type", type,
            "time", System.currentTimeMillis() / 1000));
    }

    private void changePassword(Session s, JsonObject r) {
        int code = 0;
        synchronized (market) {
            Account a = s.account;
            String old = r.has("oldPwd") ? r.get("oldPwd").getAsString() : "";
            String pwd = r.has("newPwd") ? r.get("newPwd").getAsString() : "";
            String no = r.has("accountNo") ? r.get("accountNo").getAsString() : "";
            if (!no.isEmpty() && !no.equals(a.id) || pwd.isEmpty()) {
                code = 10013;
            } else if (!a.password.equals(old)) {
                code = 3006;
            } else {
                a.password = pwd;
            }
        }
        s.event("ChgPwdRes", map("msgSeq", num(r, "msgSeq"), "ticket", 0, "rtnCode", code, "type", 0,
            "time", System.currentTimeMillis() / 1000));
    }

    // ---- rules, as the trade server stand-in keeps them ----

    private Contract contract(JsonObject r) throws Refused {
        Contract c = r.has("symbol") ? market.contracts.get(r.get("symbol").getAsString()) : null;
        if (c == null) {
            throw new Refused(10013);
        }
        return c;
    }

    /** At least the minimum lots and a whole number of lot steps. */
    private static void checkLots(Contract c, double lots) throws Refused {
        double steps = lots / c.stepLots;
        if (lots < c.minLots - 1e-9 || Math.abs(steps - Math.rint(steps)) > 1e-6) {
            throw new Refused(10014);
        }
    }

    /** A pending order's price (a buy limit below the ask, a buy stop above it; the reverse for a sell at the bid) and stops. */
    private static void price(Contract c, Order o, double price, double sl, double tp) throws Refused {
        double px = c.price(o.buy);
        if (price <= 0 || price == px || (price < px) != (o.buy == o.limit)) {
            throw new Refused(10015);
        }
        if (sl > 0 && (sl < price) != o.buy || tp > 0 && (tp > price) != o.buy) {
            throw new Refused(10016);
        }
        o.price = price;
        o.cutRate = sl > 0 ? sl : -1;
        o.profitRate = tp > 0 ? tp : -1;
    }

    /** Places the stop-loss (stop) and take-profit (limit) liquidation orders of a position, an OCO pair; 0 = none. */
    private void stops(Account a, Position p, double sl, double tp, int goodTil) throws Refused {
        checkStops(p, sl, tp);
        Order slo = sl > 0 ? liquidation(p, false, sl, goodTil) : null;
        Order tpo = tp > 0 ? liquidation(p, true, tp, goodTil) : null;
        if (slo != null && tpo != null) {
            slo.oco = tpo.id;
            tpo.oco = slo.id;
        }
        for (Order o : new Order[] {slo, tpo}) {
            if (o != null) {
                a.working.put(o.id, o);
            }
        }
    }

    /** A stop-loss lies below (a take-profit above) the closing price of a long position, the reverse for a short. */
    private void checkStops(Position p, double sl, double tp) throws Refused {
        double close = market.contracts.get(p.contract).price(!p.buy);
        if (sl > 0 && (sl < close) != p.buy || tp > 0 && (tp > close) != p.buy) {
            throw new Refused(10016);
        }
    }

    private Order liquidation(Position p, boolean limit, double price, int goodTil) {
        Order o = new Order();
        o.id = market.nextId();
        o.contract = p.contract;
        o.buy = !p.buy;
        o.limit = limit;
        o.price = price;
        o.amount = p.qty;
        o.goodTil = goodTil;
        o.liqMethod = 3;
        o.liqRef = p.id + "|" + MarketState.fmt(p.qty, 2);
        o.created = o.amended = LocalDateTime.now();
        return o;
    }

    private void close(Account a, Position p, double qty, double px, int liqId) {
        MarketState.close(a, p, qty, px, liqId);
        if (p.qty <= 0) {
            for (Order o : linked(a, p)) {
                cancel(a, o);
            }
        }
    }

    private double profit(Position p) {
        double close = market.contracts.get(p.contract).price(!p.buy);
        return (p.buy ? close - p.price : p.price - close) * p.qty;
    }

    private double equity(Account a) {
        return a.balance + a.positions.values().stream().mapToDouble(this::profit).sum();
    }

    private double usedMargin(Account a) {
        return a.positions.values().stream().mapToDouble(p -> lots(market.contracts.get(p.contract), p.qty) * market.contracts.get(p.contract).margin).sum();
    }

    private static double lots(Contract c, double qty) {
        return MarketState.round(qty / c.size, 2);
    }

    private static Number num(JsonObject r, String key) {
        return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsNumber() : 0;
    }

    private static Map<String, Object> with(Map<String, Object> row, String key, Object value) {
        Map<String, Object> r = new LinkedHashMap<>(row);
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
