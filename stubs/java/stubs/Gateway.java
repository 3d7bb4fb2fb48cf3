package stubs;

import stubs.MarketState.Account;
import stubs.MarketState.Contract;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.handler.codec.http.QueryStringDecoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;
import reactor.netty.http.server.HttpServerRequest;
import reactor.netty.http.server.HttpServerResponse;

/**
 * Stand-in for the app maker's HTTP gateway (the base URL of the app's Retrofit services, App's
 * apiHosts), plain HTTP on loopback, answering from the shared MarketState and its own records:
 * POST account/login (name, RSA password, type; query oncestr = MD5(name+type+password+timestamp_now+key),
 * key = system property copymaster.jni.key, default ""), POST account/modifyNickname, GET history/capital,
 * GET news/list, GET message/list (type 0 all, 1 notices, 2 system messages), GET home/banners, GET home/masters,
 * GET video/list (file names as addresses on this gateway), GET live/peopleSize (distinct clients asking in the last two minutes, 0
 * once ended), POST live/updateState ("2" ends the live), GET trader/nicknames, GET product/pactDetails,
 * GET trans/getProductList, the JSON the settings pages read (companyInfo/*, view/chat, view/chatService:
 * title and contact), static/img/*.png icons, and an HTML page for any other path (the web pages the
 * screens open, accountbalance.asp giving the account's statement). Answers are {code, message, data},
 * code "0" on success. Its RSA key pair is made at start; start() publishes the public key as the system
 * property copymaster.rsa.publicKey (the app's RSAUtils setting).
 * <p>Copy trading and wallets: the listed traders are the accounts of the system property stubs.traders
 * (default live1), and at start every other account follows each of them; login answers traderType 1 for a
 * listed trader, 2 for a follower, 999 for both, else 0
 * (follow type by order, a 30-day subscription of {@link #SUBSCRIPTION} points). GET follower/list (a trader's
 * followers: orderState 0 open, 1 ended; accountType "" all, else the login type the follower last
 * logged in with here; followType "" all or 0/1/2; amount the points paid, income the follower's closed
 * profit in the market; totals over the filtered list), GET trader/issueConfig (the account's trader
 * application: -1 none, 0 under review, 1 listed), POST trader/apply (refused to a listed trader or while one
 * is under review),
 * GET trader/listed (the listed traders with figures from their closed positions, the income after each close,
 * followFlag against the account asking), GET trader/orders (the trader's open positions, type 1, or closed ones,
 * type 2, each copied by every open follower at the trader's lots),
 * GET wallet/records (type 0 all, 1 deposits and withdrawals: the opening deposit of history/capital,
 * and a subscription expense or income per follow, the balance running in order; record types as the app's
 * wallet screens read them: 0 subscription paid, 1 income, 2 withdrawal, 3 deposit; regTime in ms) and
 * GET wallet/recordDetail (by aid, only the account's own). Reviews of an article (aid, srcType):
 * GET news/reviews (counts; like and collect flags of accountId), POST news/like, news/collect (1 adds,
 * 0 takes back the account's own), news/share (counts per target), GET news/comments (interactId ""
 * the article's comments, else that comment's replies; newest first), POST news/comment (answers the
 * list it joined). All of these but news/reviews and news/comments need a token of the accountId sent, or
 * no token and a trade-server session of that account (the app logged in at the trade server, MF mode).
 * <p>Expert chat groups: GET group/teacherDetail (a teacher's group, the house's when teacherId is empty, made
 * when first asked for; isUserInGroup for accountId), POST group/joinGroup (the account of the token joins it).
 */
public final class Gateway {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final MarketState market;
    private final ObjectMapper json = new ObjectMapper();
    private final KeyPair keys;
    /** Access token -> account id. */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> nicknames = new HashMap<>();
    /** Account id -> deposits (type 1) and withdrawals (type 2): {time, type, amount, comment}, from the opening deposit on. */
    final Map<String, List<Map<String, Object>>> capital = new HashMap<>();
    public final List<Map<String, Object>> news = new ArrayList<>();
    /** The message centre: {id, title, time, msgType 1 notice or 2 system, url}. */
    final List<Map<String, Object>> messages = new ArrayList<>();
    /** User id -> videos {fileName, memo, viewImg}; a user without any gets the app's own ("" key). */
    public final Map<String, List<Map<String, Object>>> videos = new HashMap<>();
    /** Channel id -> client address -> last time it asked; ended channels are in endedLives. */
    final Map<String, Map<String, Long>> viewers = new HashMap<>();
    final Map<String, String> endedLives = new HashMap<>();
    /** Points one follow's 30-day subscription costs. */
    static final int SUBSCRIPTION = 30;
    /** Follows: {aid, trader, follower, followType, amount, startTime ms, endTime ms or null}. */
    public final List<Map<String, Object>> follows = new ArrayList<>();
    /** Account id -> the login type ("0" demo, "1" live) it last logged in with. */
    final Map<String, String> loginTypes = new HashMap<>();
    /** Account id -> trader application state (0 under review, 1 listed trader). */
    public final Map<String, Integer> traderApplications = new HashMap<>();
    /** "srcType/aid" -> {likes, collects: account ids; shares: target -> count; comments}. */
    public final Map<String, Map<String, Object>> reviews = new HashMap<>();
    private long commentIds;
    /** Expert chat group id -> {name, img, chatId (its id on the chat service), members: account ids}. */
    public final Map<String, Map<String, Object>> groups = new HashMap<>();
    private final long started = System.currentTimeMillis();
    private DisposableServer server;
    private String base = "";

    public Gateway(MarketState market) throws Exception {
        this.market = market;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        String today = LocalDate.now().atStartOfDay().format(TIME);
        int n = 0;
        for (Contract c : market.contracts.values()) {
            for (String kind : new String[] {"daily review", "weekly outlook", "technical levels"}) {
                news.add(map("id", ++n, "title", c.name + " " + kind, "contract", c.code, "time", today));
            }
        }
        List<Map<String, Object>> lessons = new ArrayList<>();
        for (Contract c : market.contracts.values()) {
            for (int i = 1; i <= 3; i++) {
                lessons.add(map("fileName", "video/" + c.code + "-" + i + ".mp4", "memo", c.name + " lesson " + i,
                    "viewImg", "static/img/" + c.code + ".png"));
            }
        }
        videos.put("", lessons);
        for (Contract c : market.contracts.values()) {
            int id = messages.size() + 1;
            messages.add(map("id", String.valueOf(id), "title", c.name + " trading hours", "time", today, "msgType", 1 + id % 2,
                "url", "message/" + id));
        }
        for (String trader : System.getProperty("stubs.traders", "live1").split(",")) {
            traderApplications.put(trader, 1);
            for (Account follower : market.accounts.values()) {
                if (!trader.equals(follower.id)) {
                    follows.add(map("aid", "F" + (follows.size() + 1), "trader", trader, "follower", follower.id,
                        "followType", follows.size() % 3, "amount", (double) SUBSCRIPTION, "startTime", started, "endTime", null));
                }
            }
        }
    }

    /** The RSA public key (X.509, Base64) that passwords are encrypted with. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Listens on loopback (port 0 takes a free port), publishes the public key; returns the port. */
    public int start(int port) {
        server = HttpServer.create().host("127.0.0.1").port(port).handle(this::serve).bindNow();
        base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("copymaster.rsa.publicKey", publicKey());
        return server.port();
    }

    /** The base URL the app's Retrofit services take (ends in "/"). */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        if (server != null) {
            server.disposeNow();
        }
    }

    private Mono<Void> serve(HttpServerRequest req, HttpServerResponse res) {
        return req.receive().aggregate().asString(StandardCharsets.UTF_8).defaultIfEmpty("").flatMap(body -> {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, List<String>> q = new HashMap<>(uri.parameters());
            q.putAll(new QueryStringDecoder(body, false).parameters());
            String path = uri.path().replaceFirst("^/+", "");
            String client = req.remoteAddress() instanceof InetSocketAddress ? req.remoteAddress().toString() : "";
            try {
                if (path.startsWith("static/img/")) {
                    return res.header("Content-Type", "image/png").sendByteArray(Mono.just(icon(path))).then();
                }
                Object answer;
                synchronized (market) {
                    answer = answer(path, q, client, req.requestHeaders().get("lang"));
                }
                if (answer instanceof String) {
                    return res.header("Content-Type", "text/html; charset=utf-8").sendString(Mono.just((String) answer)).then();
                }
                return res.header("Content-Type", "application/json").sendString(Mono.just(json.writeValueAsString(answer))).then();
            } catch (Exception e) {
                return res.status(500).sendString(Mono.just(String.valueOf(e))).then();
            }
        });
    }

    private Object answer(String path, Map<String, List<String>> q, String client, String lang) throws Exception {
        Function<String, String> p = key -> first(q, key, "");
        switch (path) {
            case "account/login":
                return login(p);
            case "account/modifyNickname": {
                String id = tokens.get(p.apply("accessToken"));
                if (id == null || !id.equals(p.apply("accountId")) || p.apply("nickName").isEmpty()) {
                    return fail("invalid token or nickname");
                }
                nicknames.put(id, p.apply("nickName"));
                return ok(p.apply("nickName"));
            }
            case "history/capital": {
                String id = tokens.get(p.apply("accessToken"));
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : ledger(id)) {
                    String day = ((String) r.get("time")).substring(0, 10);
                    if ((p.apply("type").isEmpty() || p.apply("type").equals(String.valueOf(r.get("type"))))
                        && (p.apply("startTime").isEmpty() || day.compareTo(p.apply("startTime")) >= 0)
                        && (p.apply("endTime").isEmpty() || day.compareTo(p.apply("endTime")) < 0)) {
                        list.add(r);
                    }
                }
                return ok(page(list, p));
            }
            case "home/banners": {
                // The home page's banners of one place (type 0 top bar, 1 guide, 2 gift, 3 live show): a
                // picture from static/img and a web page of this gateway; the top bar and the guide get two.
                String type = p.apply("type").isEmpty() ? "0" : p.apply("type");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 1; i <= ("0".equals(type) || "1".equals(type) ? 2 : 1); i++) {
                    list.add(map("imgUrl", base + "static/img/banner-" + type + "-" + i + ".png", "title", "Banner " + type + "-" + i,
                        "linkUrl", base + "banner/" + type + "-" + i));
                }
                return ok(list);
            }
            case "home/masters": {
                // The masters on the home page: the accounts this market holds, with their names.
                List<Map<String, Object>> list = new ArrayList<>();
                for (Account a : market.accounts.values()) {
                    list.add(map("aid", a.id, "name", nicknames.getOrDefault(a.id, a.name), "imgUrl", base + "static/img/master-" + a.id + ".png"));
                }
                return ok(list);
            }
            case "news/list":
                return ok(page(news, p));
            case "message/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : messages) {
                    if (p.apply("type").isEmpty() || "0".equals(p.apply("type")) || p.apply("type").equals(String.valueOf(m.get("msgType")))) {
                        Map<String, Object> row = new LinkedHashMap<>(m);
                        row.put("url", base + m.get("url"));
                        list.add(row);
                    }
                }
                return ok(page(list, p));
            }
            case "video/list": {
                // The video's address is the gateway's: the player takes it as it comes.
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> v : videos.getOrDefault(p.apply("userId"), videos.get(""))) {
                    Map<String, Object> row = new LinkedHashMap<>(v);
                    row.put("fileName", base + v.get("fileName"));
                    list.add(row);
                }
                return ok(page(list, p));
            }
            case "live/peopleSize": {
                String channel = p.apply("channelId");
                Map<String, Long> seen = viewers.computeIfAbsent(channel, k -> new HashMap<>());
                long now = System.currentTimeMillis();
                seen.put(client, now);
                seen.values().removeIf(t -> now - t > 120_000);
                return ok(endedLives.containsKey(channel) ? 0 : seen.size());
            }
            case "live/updateState":
                if (!p.apply("accountId").equals(tokens.get(p.apply("accessToken")))) {
                    return fail("invalid token");
                }
                if ("2".equals(p.apply("state"))) {
                    endedLives.put(p.apply("liveId"), p.apply("accountId"));
                } else {
                    endedLives.remove(p.apply("liveId"));
                }
                return ok(p.apply("state"));
            case "trader/nicknames": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : p.apply("traderIds").split(",")) {
                    Account trader = market.accounts.get(id);
                    if (trader != null) {
                        list.add(map("traderId", id, "nickName", nicknames.getOrDefault(id, trader.name), "name", trader.name));
                    }
                }
                return ok(list);
            }
            case "product/pactDetails": {
                Contract c = market.contracts.get(p.apply("code"));
                return c == null ? fail("unknown product") : ok(pact(c));
            }
            case "trans/getProductList": {
                List<Map<String, Object>> list = new ArrayList<>();
                List<String> defaults = market.recommended.getOrDefault("DEMOPLATFM", new ArrayList<>());
                for (Contract c : market.contracts.values()) {
                    list.add(map("quoteName", c.code, "chartCode", c.chart, "url", c.code, "name", c.scName, "nameEn", c.name,
                        "nameTc", c.tcName, "isDefault", defaults.contains(c.code) ? 1 : 0));
                }
                return map("code", "0", "data", list);
            }
            case "wallet/records": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : wallet(id)) {
                    if (!"1".equals(p.apply("type")) || (int) r.get("type") == 2 || (int) r.get("type") == 3) {
                        list.add(r);
                    }
                }
                return ok(page(list, p));
            }
            case "wallet/recordDetail": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                for (Map<String, Object> r : wallet(id)) {
                    if (r.get("aid").equals(p.apply("aid"))) {
                        return ok(r.get("detail"));
                    }
                }
                return fail("no such record");
            }
            case "follower/list": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                double income = 0, amount = 0;
                for (Map<String, Object> f : follows) {
                    String follower = (String) f.get("follower");
                    if (f.get("trader").equals(id) && ("1".equals(p.apply("orderState")) == (f.get("endTime") != null))
                        && (p.apply("accountType").isEmpty() || p.apply("accountType").equals(loginTypes.get(follower)))
                        && (p.apply("followType").isEmpty() || p.apply("followType").equals(String.valueOf(f.get("followType"))))) {
                        double pl = 0;
                        for (MarketState.Closed c : market.accounts.get(follower).closed) {
                            pl += c.pl;
                        }
                        list.add(map("name", nicknames.getOrDefault(follower, market.accounts.get(follower).name), "followType",
                            f.get("followType"), "amount", f.get("amount"), "income", pl, "startTime", f.get("startTime"), "endTime", f.get("endTime")));
                        income += pl;
                        amount += (double) f.get("amount");
                    }
                }
                Map<String, Object> pager = page(list, p);
                pager.put("totalIncome", income);
                pager.put("totalAmount", amount);
                return ok(pager);
            }
            case "trader/issueConfig": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                return ok(traderApplications.getOrDefault(id, -1));
            }
            case "trader/apply": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                if (traderApplications.getOrDefault(id, -1) >= 0) {
                    return fail(traderApplications.get(id) == 0 ? "application under review" : "already a listed trader");
                }
                traderApplications.put(id, 0);
                return ok(id);
            }
            case "trader/listed": {
                // Each listed trader's figures from its closed positions: income, its rate on the day's opening
                // balance, won over lost, weeks since the first opening, mean hours held; chartPoint the income
                // after each close; followFlag 1 when the account asking follows it.
                String viewer = owner(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Account a : market.accounts.values()) {
                    if (traderApplications.getOrDefault(a.id, -1) != 1) {
                        continue;
                    }
                    double income = 0, won = 0, lost = 0, hours = 0;
                    LocalDateTime first = LocalDateTime.now();
                    List<String> points = new ArrayList<>();
                    for (MarketState.Closed c : a.closed) {
                        income += c.pl;
                        won += Math.max(c.pl, 0);
                        lost -= Math.min(c.pl, 0);
                        hours += java.time.Duration.between(c.opened, c.closed).toMillis() / 3_600_000.0;
                        first = c.opened.isBefore(first) ? c.opened : first;
                        points.add(MarketState.fmt(income, 2));
                    }
                    list.add(map("name", nicknames.getOrDefault(a.id, a.name), "userImg", base + "static/img/master-" + a.id + ".png",
                        "incomeRate", income / a.dayStartBalance * 100, "plRatio", lost == 0 ? 0 : won / lost, "income", income,
                        "transactionPeriod", java.time.Duration.between(first, LocalDateTime.now()).toHours() / 168.0,
                        "averageHoldingTime", a.closed.isEmpty() ? 0 : hours / a.closed.size(), "followersCount", followers(a.id, null),
                        "followFlag", viewer != null && followers(a.id, viewer) > 0 ? 1 : 0, "price", SUBSCRIPTION, "chartPoint", points));
                }
                return ok(page(list, p));
            }
            case "trader/orders": {
                // The trader's open positions (type 1, profit at the closing price of now) or closed ones (type 2),
                // as its open followers copy them: each follower the trader's lots. Times in epoch milliseconds.
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                Account a = market.accounts.get(id);
                long pep = followers(id, null);
                List<Map<String, Object>> list = new ArrayList<>();
                if ("2".equals(p.apply("type"))) {
                    for (MarketState.Closed c : a.closed) {
                        double lots = MarketState.round(c.qty / market.contracts.get(c.contract).size, 2);
                        list.add(map("symbol", c.contract, "action", c.buy ? 0 : 1, "volume", lots, "volumeClosed", lots, "priceOpen",
                            c.openPrice, "priceClosed", c.closePrice, "profit", c.pl, "totalVol", lots * pep, "totalPep", pep,
                            "openTime", millis(c.opened), "closeTime", millis(c.closed)));
                    }
                } else {
                    for (MarketState.Position o : a.positions.values()) {
                        Contract c = market.contracts.get(o.contract);
                        double lots = MarketState.round(o.qty / c.size, 2), now = c.price(!o.buy);
                        list.add(map("symbol", o.contract, "action", o.buy ? 0 : 1, "volume", lots, "volumeClosed", 0, "priceOpen", o.price,
                            "priceClosed", now, "profit", MarketState.round((o.buy ? now - o.price : o.price - now) * o.qty, 2),
                            "totalVol", lots * pep, "totalPep", pep, "openTime", millis(o.opened)));
                    }
                }
                return ok(page(list, p));
            }
            case "news/reviews": {
                Map<String, Object> r = review(p);
                return map("code", "0", "message", "", "data", map("likeTotalCount", set(r, "likes").size(),
                    "commentTotalCount", ((List<?>) r.get("comments")).size(), "shareTotalCount", shares(r),
                    "collectTotalCount", set(r, "collects").size(), "likeFlg", set(r, "likes").contains(p.apply("accountId")),
                    "collectFlg", set(r, "collects").contains(p.apply("accountId"))));
            }
            case "news/like":
            case "news/collect": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                boolean like = path.equals("news/like");
                List<String> who = set(review(p), like ? "likes" : "collects");
                who.remove(id);
                if ("1".equals(p.apply(like ? "like" : "collect"))) {
                    who.add(id);
                }
                return map("code", "0", "message", "", "data", who.size());
            }
            case "news/share": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId"))) {
                    return fail("invalid token");
                }
                Map<String, Object> r = review(p);
                @SuppressWarnings("unchecked")
                Map<String, Integer> counts = (Map<String, Integer>) r.get("shares");
                counts.merge(p.apply("shareType"), 1, Integer::sum);
                return map("code", "0", "message", "", "data", shares(r));
            }
            case "news/comment": {
                String id = owner(p);
                if (id == null || !id.equals(p.apply("accountId")) || p.apply("content").isBlank()) {
                    return fail("invalid token or empty comment");
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> comments = (List<Map<String, Object>>) review(p).get("comments");
                comments.add(0, map("interactId", "C" + ++commentIds, "parent", p.apply("interactId"), "nickName",
                    nicknames.getOrDefault(id, market.accounts.get(id).name), "content", p.apply("content"), "time", LocalDateTime.now().format(TIME)));
                return comments(review(p), p.apply("interactId"), 0, Integer.MAX_VALUE);
            }
            case "group/teacherDetail": {
                String teacher = p.apply("teacherId").isEmpty() ? "house" : p.apply("teacherId"), id = "expert-" + teacher;
                Map<String, Object> g = groups.computeIfAbsent(id, k -> map("name", title(teacher) + " experts", "img", base + "static/img/" + k + ".png",
                    "chatId", k + "-chat", "members", new ArrayList<String>()));
                return ok(map("isUserInGroup", set(g, "members").contains(p.apply("accountId")), "expertChatGroupId", id,
                    "expertChatGroupName", g.get("name"), "expertChatGroupImg", g.get("img"), "expertChatGroupHuanxinId", g.get("chatId")));
            }
            case "group/joinGroup": {
                String id = owner(p);
                Map<String, Object> g = groups.get(p.apply("groupId"));
                if (id == null || !id.equals(p.apply("accountId")) || g == null) {
                    return fail("invalid token or group");
                }
                set(g, "members").remove(id);
                set(g, "members").add(id);
                return ok(p.apply("groupId"));
            }
            case "news/comments":
                return comments(review(p), p.apply("interactId"), Integer.parseInt(p.apply("offset").isEmpty() ? "0" : p.apply("offset")),
                    Integer.parseInt(p.apply("limit").isEmpty() ? "10" : p.apply("limit")));
            default:
                return page(path, q, lang);
        }
    }

    private Object login(Function<String, String> p) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String password;
        try {
            password = new String(cipher.doFinal(Base64.getDecoder().decode(p.apply("password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return fail("password not readable");
        }
        String signed = p.apply("name") + p.apply("type") + password + p.apply("timestamp_now") + System.getProperty("copymaster.jni.key", "");
        if (!md5(signed).equals(p.apply("oncestr"))) {
            return fail("bad signature");
        }
        Account a = market.accounts.get(p.apply("name"));
        if (a == null || !a.password.equals(password)) {
            return fail("invalid account or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        loginTypes.put(a.id, p.apply("type"));
        if (!p.apply("displayName").isEmpty()) {
            nicknames.put(a.id, p.apply("displayName"));
        }
        return ok(map("accountId", a.id, "accessToken", token, "name", a.name, "nickName", nicknames.getOrDefault(a.id, a.name),
            "type", p.apply("type"), "IMUserName", a.id, "currency", "USD", "traderType", traderType(a.id)));
    }

    /**
     * The account a request acts for: the holder of its access token, or without a token (the app logged in
     * at the trade server, MF mode) the accountId sent when that account holds a trade-server session.
     */
    private String owner(Function<String, String> p) {
        if (p.apply("accessToken").isEmpty()) {
            return market.sessions.containsValue(p.apply("accountId")) ? p.apply("accountId") : null;
        }
        return tokens.get(p.apply("accessToken"));
    }

    /** 1 a listed trader, 2 following one, 999 both, else 0. */
    private int traderType(String id) {
        boolean trader = traderApplications.getOrDefault(id, -1) == 1;
        boolean follower = follows.stream().anyMatch(f -> id.equals(f.get("follower")) && f.get("endTime") == null);
        return trader && follower ? 999 : trader ? 1 : follower ? 2 : 0;
    }

    /** The open follows of the trader, of that follower only unless null. */
    private long followers(String trader, String follower) {
        return follows.stream().filter(f -> trader.equals(f.get("trader")) && f.get("endTime") == null
            && (follower == null || follower.equals(f.get("follower")))).count();
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The account's capital ledger, from the opening deposit on. */
    private List<Map<String, Object>> ledger(String id) {
        return capital.computeIfAbsent(id, k -> new ArrayList<>(List.of(map("time", LocalDate.now().atStartOfDay().format(TIME),
            "type", 1, "amount", market.accounts.get(id).dayStartBalance, "comment", "opening deposit"))));
    }

    /** The account's wallet records, each with its detail: the capital ledger, then its follows' subscriptions. */
    private List<Map<String, Object>> wallet(String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        double balance = 0;
        int n = 0;
        for (Map<String, Object> r : ledger(id)) {
            boolean deposit = (int) r.get("type") == 1;
            double dx = (double) r.get("amount");
            balance += deposit ? dx : -dx;
            long time = millis(LocalDateTime.parse((String) r.get("time"), TIME));
            String aid = "W" + id + "-" + ++n;
            list.add(map("aid", aid, "type", deposit ? 3 : 2, "dx", dx, "amount", dx, "balance", balance, "status", 1, "regTime", time,
                "payUserAccount", id, "detail", map("aid", aid, "orderId", aid, "follower", id, "longTime", 0, "payTypeName",
                    deposit ? "deposit" : "withdrawal", "status", 1, "remark", r.get("comment"), "regTime", time)));
        }
        for (Map<String, Object> f : follows) {
            boolean income = f.get("trader").equals(id);
            if (income || f.get("follower").equals(id)) {
                double dx = (double) f.get("amount");
                balance += income ? dx : -dx;
                long time = (long) f.get("startTime");
                String aid = "W" + id + "-" + ++n;
                list.add(map("aid", aid, "type", income ? 1 : 0, "dx", dx, "amount", dx, "balance", balance, "status", 1, "regTime", time,
                    "payUserAccount", income ? f.get("follower") : f.get("trader"), "detail", map("aid", aid, "orderId", f.get("aid"),
                        "follower", f.get("follower"), "trader", f.get("trader"), "longTime", 30, "payTypeName", "points", "status", 1,
                        "remark", "", "regTime", time)));
            }
        }
        return list;
    }

    /** The reviews state of the article the request names. */
    private Map<String, Object> review(Function<String, String> p) {
        return reviews.computeIfAbsent(p.apply("srcType") + "/" + p.apply("aid"), k -> map("likes", new ArrayList<String>(),
            "collects", new ArrayList<String>(), "shares", new HashMap<String, Integer>(), "comments", new ArrayList<Map<String, Object>>()));
    }

    @SuppressWarnings("unchecked")
    private static List<String> set(Map<String, Object> review, String key) {
        return (List<String>) review.get(key);
    }

    @SuppressWarnings("unchecked")
    private static int shares(Map<String, Object> review) {
        int n = 0;
        for (int c : ((Map<String, Integer>) review.get("shares")).values()) {
            n += c;
        }
        return n;
    }

    /** The comments under parent ("" the article), newest first, offset and limit applied, with reply counts. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> comments(Map<String, Object> review, String parent, int offset, int limit) {
        List<Map<String, Object>> all = (List<Map<String, Object>>) review.get("comments");
        List<Map<String, Object>> under = new ArrayList<>();
        for (Map<String, Object> c : all) {
            if (c.get("parent").equals(parent)) {
                int replies = 0;
                for (Map<String, Object> r : all) {
                    replies += r.get("parent").equals(c.get("interactId")) ? 1 : 0;
                }
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("replyCount", replies);
                under.add(row);
            }
        }
        List<Map<String, Object>> rows = under.subList(Math.min(offset, under.size()), (int) Math.min(under.size(), (long) offset + limit));
        return map("code", "0", "message", "", "data", map("total", under.size(), "list", new ArrayList<>(rows)));
    }

    private static Map<String, Object> pact(Contract c) {
        return map("prodName", c.name, "contractUnit", String.valueOf(c.size), "currencyUnit", "USD",
            "priceDecimalPlaces", String.valueOf(c.dp), "spread", String.valueOf(c.spread), "singleTransNum",
            String.valueOf(c.minLots), "handNumDiff", String.valueOf(c.stepLots), "initialMargin", String.valueOf(c.margin),
            "transTime", "Mon-Fri 00:00-24:00", "settleTime", "Mon-Fri 23:59");
    }

    /** The JSON that a settings link reads, or the HTML of a web page. */
    private Object page(String path, Map<String, List<String>> q, String lang) {
        String language = first(q, "clang", first(q, "lang", lang == null ? "en" : lang));
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (path.startsWith("companyInfo/") || path.equals("view/chat") || path.equals("view/chatService")) {
            return ok(map("title", title(name) + " (" + language + ")", "phone", "+1 555 0100", "email", "service@127.0.0.1",
                "address", "127.0.0.1", "website", base));
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(title(name)).append("</title></head><body><h1>")
            .append(title(name)).append("</h1>");
        String id = first(q, "acc", first(q, "UserId", ""));
        Account a = market.accounts.get(id);
        if (name.endsWith(".asp") && a != null) {
            html.append("<p>Account ").append(a.id).append("</p><p>Balance ").append(MarketState.fmt(a.balance, 2))
                .append("</p><p>Open positions ").append(a.positions.size()).append("</p><p>Closed ").append(a.closed.size()).append("</p>");
        }
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            html.append("<p>").append(e.getKey()).append(": ").append(String.join(",", e.getValue())).append("</p>");
        }
        return html.append("<p>").append(LocalDateTime.now().format(TIME)).append("</p></body></html>").toString();
    }

    private static String title(String name) {
        String words = name.replaceAll("\\.\\w+$", "").replaceAll("([a-z])([A-Z])", "$1 $2");
        return words.isEmpty() ? "Home" : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** A 16x16 icon in a colour taken from the name. */
    private static byte[] icon(String path) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The page of list at offset (default 0) of limit (default 10) rows: offset of the next page, size, list. */
    private static Map<String, Object> page(List<Map<String, Object>> list, Function<String, String> p) {
        int offset = Math.min(list.size(), Integer.parseInt(p.apply("offset").isEmpty() ? "0" : p.apply("offset")));
        int limit = Integer.parseInt(p.apply("limit").isEmpty() ? "10" : p.apply("limit"));
        List<Map<String, Object>> rows = new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
        return map("offset", offset + rows.size(), "size", rows.size(), "list", rows);
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", "0", "message", "", "data", data);
    }

    private static Map<String, Object> fail(String message) {
        return map("code", "1", "message", message);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String first(Map<String, List<String>> query, String key, String otherwise) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
