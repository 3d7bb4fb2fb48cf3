package stubs;

import static stubs.MarketState.fmt;
import static stubs.MarketState.linked;
import static stubs.MarketState.msg;
import static stubs.MarketState.rows;

import app.client.trade.message.MessageSigner;
import app.codec.FrameDecoder;
import app.codec.FrameEncoder;
import app.protocol.AesByteReader;
import app.protocol.AesByteWriter;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.Formats;
import app.protocol.IntPair;
import app.protocol.Rc4Codec;
import app.stream.event.MarketEvent;
import stubs.MarketState.Account;
import stubs.MarketState.Closed;
import stubs.MarketState.Contract;
import stubs.MarketState.Order;
import stubs.MarketState.Position;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the trade server that the app's maker runs (the "MF" server that app.trade talks to). It
 * speaks the project's own framing (app.codec) over plain TCP on loopback, encrypted per message as the
 * client does it: AES (key from the message secret and the day's secret that opens each connection) or
 * RC4. It logs accounts in, sends the login burst and the price ticks of MarketState, and executes deals,
 * liquidations and pending orders (limit/stop, take-profit/stop-loss) against the moving prices, keeping
 * positions, orders, closed positions, balances and watch lists; deals above MarketState.dealerLots wait for the
 * dealing desk (status 6), which fills them a second later. Error codes (msgcd1) are its own:
 * 101/102 login, 1001 contract, 1002 amount, 1003 slippage, 1004 margin, 1005 TP/SL price, 1006 position,
 * 1007 liquidation amount, 1008 order price, 1009 order, 1100 signature.
 */
public final class TradeServer {
    /** The client's secrets as hex text (ClientConfig messageKeyIV, messageKeySecret, tradeKey) or RC4 key text. */
    public static final class Keys {
        public boolean rc4 = Boolean.getBoolean("stubs.rc4");
        public String messageKey = System.getProperty("stubs.messageKey", "stub-rc4-key");
        public String messageKeyIV = System.getProperty("stubs.messageKeyIV", "a1b2c3d4e5f60718");
        public String messageKeySecret = System.getProperty("stubs.messageKeySecret", "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        public String tradeKey = System.getProperty("stubs.tradeKey", "737475622d74726164652d6b6579");
    }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TRADE_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", java.util.Locale.US);
    static final String GROUP = "DEMO", POLICY = "aro:0,mnl:8,mxl:16,nol:1,nou:0,nod:1,nos:0,mad:90";

    private final MarketState market;
    private final Keys keys;
    private final String tradeSecret;
    private final EventLoopGroup group = new NioEventLoopGroup();
    private final Map<Channel, Session> sessions = new ConcurrentHashMap<>();
    private Channel server;
    /** The "web" link of the login reply (the base address of the web pages, the online statement's). */
    public String web = "";
    /** The "priceagents" of the login reply: host:port of the price agents, comma-separated. */
    public String priceAgents = "";

    public TradeServer(MarketState market, Keys keys) {
        this.market = market;
        this.keys = keys;
        this.tradeSecret = new String(ByteBufUtil.decodeHexDump(keys.tradeKey), StandardCharsets.US_ASCII);
    }

    /** Listens on loopback; port 0 takes a free port. Returns the port. */
    public int start(int port) throws InterruptedException {
        market.addTickListener(this::onTick);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    Session s = new Session();
                    ch.pipeline().addLast(new ReadTimeoutHandler(90), new FrameDecoder(s.reader, s.hex),
                        new FrameEncoder(s.writer, s.hex), s);
                }
            }).bind(InetAddress.getLoopbackAddress(), port).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        if (server != null) {
            server.close();
        }
        group.shutdownGracefully();
    }

    /** The open connections logged in as that account; closing one drops the client's connection. */
    public List<Channel> connections(String accountId) {
        return sessions.values().stream().filter(s -> s.account != null && s.account.id.equals(accountId)).map(s -> s.ch).collect(Collectors.toList());
    }

    static final class Reject extends Exception {
        final String code;

        Reject(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** One connection: its ciphers, the pairs with hex lengths, and the account once logged in. */
    final class Session extends SimpleChannelInboundHandler<MarketEvent> {
        final Set<IntPair<Integer, Integer>> hex = ConcurrentHashMap.newKeySet();
        final String today;
        final ByteReader reader;
        final ByteWriter writer;
        Channel ch;
        Account account;

        Session() throws GeneralSecurityException {
            hex.add(IntPair.of(8, 7));
            if (keys.rc4) {
                today = "";
                Rc4Codec in = new Rc4Codec(true);
                Rc4Codec out = new Rc4Codec(true);
                in.setKey(keys.messageKey);
                out.setKey(keys.messageKey);
                reader = Rc4Codec.reader(in);
                writer = Rc4Codec.writer(out, null);
            } else {
                today = market.todaySecret();
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(padLeft(ByteBufUtil.decodeHexDump(keys.messageKeySecret), 32));
                sha.update(today.getBytes(StandardCharsets.US_ASCII));
                SecretKeySpec key = new SecretKeySpec(sha.digest(), "AES");
                IvParameterSpec iv = new IvParameterSpec(padLeft(ByteBufUtil.decodeHexDump(keys.messageKeyIV), 16), 0, 16);
                Supplier<Cipher> cipher = () -> {
                    try {
                        return Cipher.getInstance("AES/CBC/PKCS5Padding");
                    } catch (GeneralSecurityException e) {
                        throw new IllegalStateException(e);
                    }
                };
                // in: Base64(AES(text)); out: Base64(AES(deflate(text))), as the client reads it
                reader = new AesByteReader(key, iv, cipher, Base64.getMimeDecoder()::wrap, s -> s);
                AesByteWriter aes = new AesByteWriter(key, iv, cipher,
                    s -> new ByteArrayInputStream(Base64.getEncoder().encode(readAll(s))));
                writer = (target, source) -> aes.write(target, Unpooled.wrappedBuffer(deflate(source)));
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            ch = ctx.channel();
            if (!keys.rc4) {
                ctx.writeAndFlush(Unpooled.copiedBuffer(today + "\u0013", StandardCharsets.US_ASCII));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        void send(MarketEvent e) {
            ch.writeAndFlush(e);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MarketEvent m) {
            int key = m.getMessageGroup() * 1000 + m.getMessageType();
            if (account == null && key != 1001) {
                return;
            }
            synchronized (market) {
                try {
                    switch (key) {
                        case 1001: login(this, m); break;
                        case 4001: order(this, account, m); break;
                        case 5001: deal(this, account, m); break;
                        case 2073: cancel(this, account, m); break;
                        case 2046: password(this, account, m); break;
                        case 2010: case 2011: orderHistory(this, account, m); break;
                        case 2032: closedHistory(this, account, m); break;
                        case 2104: watchList(this, account, m); break;
                        default: break; // (8,0) keep-alive and anything else
                    }
                } catch (Reject r) {
                    send(msg(m.getMessageGroup() == 5 ? 5 : 4, 3, "pid", m.get("pid"), "code", "400", "msgcd1", r.code, "msg", r.getMessage()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- login ----

    private void login(Session s, MarketEvent m) {
        if (s.account != null) {
            return;
        }
        Account a = market.accounts.get(String.valueOf(m.get("myid")));
        boolean ok = a != null && (m.get("passwd") != null ? m.get("passwd").equals(a.password)
            : m.get("pwdToken") != null && m.get("pwdToken").equals(a.pwdToken));
        if (!ok) {
            s.ch.writeAndFlush(msg(1, 1, "stat", "fail", "msgcd1", a == null ? "101" : "102",
                "fail", a == null ? "unknown user" : "wrong password")).addListener(ChannelFutureListener.CLOSE);
            return;
        }
        for (Session other : sessions.values()) {
            if (other.account == a) {
                // A new login of the account takes over: the older session is told (8001) and gets no more pushes.
                other.send(msg(6, 1, "msgcd1", "8001", "msg", "logged in elsewhere", "pid", ""));
                other.account = null;
            }
        }
        s.account = a;
        a.pwdToken = UUID.randomUUID().toString();
        String sessionId = UUID.randomUUID().toString();
        market.sessions.put(sessionId, a.id);
        LocalDate today = LocalDate.now();
        s.send(msg(1, 1, "stat", "success", "gc", GROUP, "myid", a.id, "tradedate", TRADE_DATE.format(LocalDateTime.now()),
            "display_cur", "USD", "conv_rate", "1", "conv_rate_op", "M", "web", web, "pwdToken", a.pwdToken,
            "maxwatchlist", String.valueOf(market.maxWatchList), "maxmarketsubs", String.valueOf(market.maxMarketSubs),
            "contractsubs", String.join(",", a.watchList), "tc", String.join("|", market.contracts.keySet()), "first_login", "0", "passctrl_sblist", "",
            "passwd_age", "90", "passctrl_msg", POLICY, "hexlen", "8:8", "sessionid", sessionId, "priceagents", priceAgents));
        s.hex.add(IntPair.of(8, 8)); // announced in hexlen above: lengths of (8,8) are hex from now on
        s.send(balance(a));
        s.send(rows(msg(8, 7), a.positions.values().stream().map(p -> positionRow(p, "1")).collect(Collectors.toList())));
        s.send(orderRows(2, a.working.values(), o -> true));
        s.send(orderRows(3, a.executed.values(), o -> o.done.toLocalDate().equals(today)));
        s.send(orderRows(4, a.cancelled.values(), o -> o.done.toLocalDate().equals(today)));
        s.send(MarketState.spreads(market.contracts.values()));
        s.send(market.settings(market.contracts.values(), true));
        s.send(rows(msg(8, 8, "rettype", "5"), a.closed.stream().filter(c -> c.closed.toLocalDate().equals(today))
            .map(this::closedRow).collect(Collectors.toList())));
        s.send(msg(9, 1, "tradedate", TRADE_DATE.format(LocalDateTime.now())));
        s.send(msg(18, 1, "myList", String.join(",", a.watchList)));
        s.send(msg(18, 4, "list", String.join(",", market.recommended.getOrDefault("DEMOPLATFM", List.of()))));
        sessions.put(s.ch, s);
    }

    // ---- requests ----

    private void deal(Session s, Account a, MarketEvent m) throws Reject {
        if (!Objects.equals(m.get("sum"), Formats.md5(MessageSigner.serialize(m) + tradeSecret + s.today))) {
            throw new Reject("1100", "invalid signature");
        }
        Contract c = contract(m.get("contract"));
        boolean buy = "B".equals(m.get("b/s"));
        double amount = number(m.get("amount"));
        double px = c.price(buy);
        int range = Formats.parseIntOrDefault(m.get("mktrange"), 0);
        if (range > 0 && Math.abs(px - Formats.parseDoubleOrDefault(m.get("price"), px)) > range * c.point() + 1e-9) {
            throw new Reject("1003", "price moved to " + fmt(px, c.dp));
        }
        String method = String.valueOf(m.get("liqmethod"));
        if (method.equals("3")) {
            Position p = a.positions.get(Formats.parseIntOrDefault(String.valueOf(m.get("liqref")).split("\\|")[0], -1));
            if (p == null || p.buy == buy) {
                throw new Reject("1006", "position not found");
            }
            if (amount <= 0 || amount > p.qty + 1e-9) {
                throw new Reject("1007", "invalid liquidation amount");
            }
            int liq = market.nextId();
            close(a, p, amount, px, liq, true);
            push(a, balance(a));
            accepted(s, m, 5, "msgxml", xml("reply", "Liquidation_Type", "Market Liquidation", "Liq_Ref", String.valueOf(liq),
                "Open_Ref", String.valueOf(p.id), "Contract", c.code, "Buy_Sell", buy ? "B" : "S",
                "Execution_Price", fmt(px, c.dp), "Amount", fmt(amount, 2)));
        } else if (method.equals("1") || method.equals("2")) {
            List<Position> list = a.positions.values().stream().filter(p -> p.contract.equals(c.code) && p.buy != buy)
                .sorted(method.equals("2") ? Comparator.comparingInt((Position p) -> p.id).reversed() : Comparator.comparingInt(p -> p.id))
                .collect(Collectors.toList());
            if (amount <= 0 || amount > list.stream().mapToDouble(p -> p.qty).sum() + 1e-9) {
                throw new Reject("1007", "invalid liquidation amount");
            }
            StringBuilder rows = new StringBuilder("<rows>");
            double left = amount;
            for (Position p : list) {
                double q = Math.min(left, p.qty);
                if (q <= 1e-9) {
                    break;
                }
                int liq = market.nextId();
                close(a, p, q, px, liq, true);
                left -= q;
                rows.append(xml("row", "Action_Type", "2", "Liquidation_Type", "Market Liquidation", "Open_Ref", String.valueOf(p.id),
                    "Liq_Ref", String.valueOf(liq), "Contract", c.code, "Buy_Sell", buy ? "B" : "S",
                    "Execution_Price", fmt(px, c.dp), "Amount", fmt(q, 2)));
            }
            push(a, balance(a));
            accepted(s, m, 5, "msgxml", rows.append("</rows>").toString());
        } else {
            checkAmount(c, amount);
            Position p = new Position();
            p.contract = c.code;
            p.buy = buy;
            p.qty = amount;
            p.price = px;
            double lp = Formats.parseDoubleOrDefault(m.get("lprice"), -1);
            double sp = Formats.parseDoubleOrDefault(m.get("sprice"), -1);
            if (lp > 0 && !level(p, true, lp) || sp > 0 && !level(p, false, sp)) {
                throw new Reject("1005", "invalid take-profit or stop-loss price");
            }
            if (equity(a) - usedMargin(a) < amount / c.size * c.margin) {
                throw new Reject("1004", "insufficient margin");
            }
            if (amount / c.size > market.dealerLots) {
                // Too large to fill at once: the dealing desk holds it (status 6), then fills it a second later.
                String npid = "S" + market.nextId();
                s.send(msg(5, 1, "pid", m.get("pid"), "npid", npid, "code", "200", "msg", "received"));
                s.send(msg(5, 6, "pid", npid, "code", "200", "msg", "queued for the dealer"));
                s.ch.eventLoop().schedule(() -> {
                    synchronized (market) {
                        p.price = c.price(buy);
                        fill(a, p, m, lp, sp);
                    }
                }, 1, TimeUnit.SECONDS);
                return;
            }
            int[] refs = fill(a, p, m, lp, sp);
            accepted(s, m, 5, "lref", String.valueOf(refs[0]), "sref", String.valueOf(refs[1]),
                "msgxml", xml("reply", "Order_Type", "Market Order", "Open_Ref", String.valueOf(p.id), "Contract", c.code,
                    "Buy_Sell", buy ? "B" : "S", "Execution_Price", fmt(px, c.dp), "Amount", fmt(amount, 2),
                    "Limit_Order_Price", lp > 0 ? fmt(lp, c.dp) : "-1", "Stop_Order_Price", sp > 0 ? fmt(sp, c.dp) : "-1"));
        }
    }

    private void order(Session s, Account a, MarketEvent m) throws Reject {
        if ("1".equals(m.get("liqoco"))) {
            takeProfitStopLoss(s, a, m);
            return;
        }
        boolean amend = "amend".equals(m.get("order"));
        Order o;
        if (amend) {
            o = a.working.get(Formats.parseIntOrDefault(m.get("orderno"), -1));
            if (o == null) {
                throw new Reject("1009", "order not found");
            }
        } else {
            o = order(market.nextId(), contract(m.get("contract")).code, "B".equals(m.get("b/s")), "0".equals(m.get("otype")), 0, 0);
            o.liqMethod = Formats.parseIntOrDefault(m.get("liqmethod"), -1);
            o.liqRef = m.get("liqref") != null ? m.get("liqref") : "";
        }
        Contract c = contract(o.contract);
        double price = number(m.get("price"));
        double amount = number(m.get("amount"));
        checkAmount(c, amount);
        if (o.limit != (o.buy ? price < c.price(true) : price > c.price(false))) {
            throw new Reject("1008", "invalid order price");
        }
        double profit = m.get("profitrate") == null ? o.profitRate : number(m.get("profitrate"));
        double cut = m.get("cutrate") == null ? o.cutRate : number(m.get("cutrate"));
        if (profit > 0 && (profit > price) != o.buy || cut > 0 && (cut < price) != o.buy) {
            throw new Reject("1005", "invalid take-profit or stop-loss price");
        }
        o.price = price;
        o.amount = amount;
        o.goodTil = Formats.parseIntOrDefault(m.get("goodtil"), o.goodTil);
        o.orderType = Formats.parseIntOrDefault(m.get("ordertype"), o.orderType);
        o.timeInForce = Formats.parseIntOrDefault(m.get("tif"), o.timeInForce);
        o.profitRate = profit;
        o.cutRate = cut;
        o.amended = LocalDateTime.now();
        a.working.put(o.id, o);
        push(a, orderRows(2, List.of(o), amend ? "2" : "1"));
        accepted(s, m, 4, "msgxml", xml("reply", "Order_Type", "Entry Order", "Order_Ref", String.valueOf(o.id), "Contract", c.code,
            "Buy_Sell", o.buy ? "B" : "S", "Requested_Price", fmt(price, c.dp), "Amount", fmt(amount, 2), "OCO_Ref", String.valueOf(o.oco),
            "Limit_Order_Price", profit > 0 ? fmt(profit, c.dp) : "-1", "Stop_Order_Price", cut > 0 ? fmt(cut, c.dp) : "-1"));
    }

    /** (4,1) liqoco=1: replaces the take-profit and stop-loss orders of a position. */
    private void takeProfitStopLoss(Session s, Account a, MarketEvent m) throws Reject {
        Position p = a.positions.get(Formats.parseIntOrDefault(String.valueOf(m.get("liqref")).split("\\|")[0], -1));
        if (p == null) {
            throw new Reject("1006", "position not found");
        }
        int lgt = Formats.parseIntOrDefault(m.get("lgoodtil"), -1);
        int sgt = Formats.parseIntOrDefault(m.get("sgoodtil"), -1);
        double lp = lgt >= 0 ? number(m.get("pricel")) : -1;
        double sp = sgt >= 0 ? number(m.get("prices")) : -1;
        if (lgt >= 0 && !level(p, true, lp) || sgt >= 0 && !level(p, false, sp)) {
            throw new Reject("1005", "invalid take-profit or stop-loss price");
        }
        for (Order o : linked(a, p)) {
            cancel(a, o);
        }
        int[] refs = attach(a, p, lp, lgt, sp, sgt);
        accepted(s, m, 4, "lref", String.valueOf(refs[0]), "sref", String.valueOf(refs[1]));
    }

    private void cancel(Session s, Account a, MarketEvent m) {
        Order o = a.working.get(Formats.parseIntOrDefault(m.get("orderno"), -1));
        if (o == null) {
            s.send(msg(4, 3, "pid", m.get("pid"), "code", "400", "msgcd1", "1009", "msg", "order not found"));
            return;
        }
        cancel(a, o);
        s.send(msg(4, 3, "pid", m.get("pid"), "code", "403", "msg", "order cancelled"));
    }

    private void password(Session s, Account a, MarketEvent m) {
        String old = String.valueOf(m.get("opwd"));
        String pw = String.valueOf(m.get("npwd"));
        String code = !a.id.equals(m.get("uid")) ? "410" : !old.equals(a.password) ? "401" : pw.equals(old) ? "409"
            : pw.length() < 8 || pw.length() > 16 || !pw.matches(".*[A-Za-z].*") || !pw.matches(".*[0-9].*") ? "402" : "400";
        if (code.equals("400")) {
            a.password = pw;
        }
        s.send(msg(6, 1, "msgcd1", code, "msg", code.equals("400") ? "password changed" : "password not changed", "pid", ""));
    }

    /** (2,10) executed or (2,11) cancelled orders done between fd and td -> (8,3) or (8,4). */
    private void orderHistory(Session s, Account a, MarketEvent m) {
        LocalDate from = LocalDate.parse(m.get("fd"));
        LocalDate to = LocalDate.parse(m.get("td"));
        boolean executed = m.getMessageType() == 10;
        MarketEvent reply = orderRows(executed ? 3 : 4, (executed ? a.executed : a.cancelled).values(),
            o -> !o.done.toLocalDate().isBefore(from) && !o.done.toLocalDate().isAfter(to));
        reply.put("pid", m.get("pid"));
        reply.put("rettype", "6");
        s.send(reply);
    }

    /** (2,32) positions closed between fd and td -> (8,8). */
    private void closedHistory(Session s, Account a, MarketEvent m) {
        LocalDate from = LocalDate.parse(m.get("fd"));
        LocalDate to = LocalDate.parse(m.get("td"));
        s.send(rows(msg(8, 8, "pid", m.get("pid"), "rettype", "6"), a.closed.stream()
            .filter(c -> !c.closed.toLocalDate().isBefore(from) && !c.closed.toLocalDate().isAfter(to))
            .map(this::closedRow).collect(Collectors.toList())));
    }

    /** (2,104) sets the watch list -> (18,2) status, and (18,3) so the client subscribes the price agent to it. */
    private void watchList(Session s, Account a, MarketEvent m) {
        List<String> list = Arrays.stream(String.valueOf(m.get("list")).split(",")).filter(x -> !x.isEmpty())
            .collect(Collectors.toList());
        String fail = list.size() > market.maxWatchList ? "too many contracts" : list.stream()
            .filter(x -> !market.contracts.containsKey(x)).findFirst().map(x -> "unknown contract " + x).orElse(null);
        if (fail == null) {
            a.watchList = list;
        }
        s.send(msg(18, 2, "pid", m.get("pid"), "status", fail == null ? "success" : "fail", "msg", fail,
            "list", String.join(",", a.watchList)));
        if (fail == null) {
            push(a, msg(18, 3, "list", String.join(",", list)));
        }
    }

    // ---- ticks and pending orders ----

    private void onTick(Contract c) {
        MarketEvent tick = market.tick(c);
        sessions.values().forEach(s -> s.send(tick));
        synchronized (market) {
            double ask = c.price(true);
            double bid = c.price(false);
            for (Account a : market.accounts.values()) {
                for (Order o : new ArrayList<>(a.working.values())) {
                    double px = o.buy ? ask : bid;
                    if (o.contract.equals(c.code) && a.working.containsKey(o.id)
                        && (o.limit ? (o.buy ? px <= o.price : px >= o.price) : (o.buy ? px >= o.price : px <= o.price))) {
                        execute(a, o, px);
                    }
                }
            }
        }
    }

    /** Fills a pending order: a liquidation order closes its positions, an entry order opens one. */
    private void execute(Account a, Order o, double px) {
        Contract c = market.contracts.get(o.contract);
        if (o.liqMethod != 3 && equity(a) - usedMargin(a) < o.amount / c.size * c.margin) {
            cancel(a, o);
            push(a, msg(6, 1, "msgcd1", "1004", "msg", "order " + o.id + " cancelled: insufficient margin", "pid", ""));
            return;
        }
        a.working.remove(o.id);
        push(a, orderRows(2, List.of(o), "3"));
        if (o.liqMethod == 3) {
            for (String entry : o.liqRef.split(",")) {
                String[] ref = entry.split("\\|");
                Position p = a.positions.get(Formats.parseIntOrDefault(ref[0], -1));
                if (p != null && ref.length > 1) {
                    close(a, p, Math.min(p.qty, Formats.parseDoubleOrDefault(ref[1], p.qty)), px, o.id, false);
                }
            }
            record(a, o, px, o.amount);
            Order other = a.working.get(o.oco);
            if (other != null) {
                cancel(a, other);
            }
        } else {
            Position p = new Position();
            p.contract = o.contract;
            p.buy = o.buy;
            p.qty = o.amount;
            p.price = px;
            open(a, p);
            record(a, o, px, o.amount);
            push(a, msg(6, 1, "msgcd1", "609", "msg1", String.valueOf(o.id), "msg2", String.valueOf(p.id), "pid", ""));
            attach(a, p, o.profitRate, o.goodTil, o.cutRate, o.goodTil);
        }
        push(a, balance(a));
    }

    // ---- state changes, each pushed to the account's sessions ----

    /** Opens a deal's position at its price with its executed order, take-profit and stop-loss; returns their refs. */
    private int[] fill(Account a, Position p, MarketEvent m, double lp, double sp) {
        open(a, p);
        record(a, order(p.id, p.contract, p.buy, false, p.price, p.qty), p.price, p.qty);
        int[] refs = attach(a, p, lp, Formats.parseIntOrDefault(m.get("lgoodtil"), 0), sp, Formats.parseIntOrDefault(m.get("sgoodtil"), 0));
        push(a, balance(a));
        return refs;
    }

    private void open(Account a, Position p) {
        p.id = market.nextId();
        p.opened = LocalDateTime.now();
        p.sync = 1;
        a.positions.put(p.id, p);
        push(a, rows(msg(8, 7), List.of(positionRow(p, "1"))));
    }

    /** Closes qty of the position at px under the ref liqId; a market liquidation also gets its executed order. */
    private void close(Account a, Position p, double qty, double px, int liqId, boolean marketOrder) {
        Closed c = MarketState.close(a, p, qty, px, liqId);
        if (p.qty <= 0) {
            for (Order o : linked(a, p)) {
                cancel(a, o);
            }
        }
        push(a, rows(msg(8, 7), List.of(positionRow(p, p.qty <= 0 ? "3" : "2"))));
        push(a, rows(msg(8, 8, "rettype", "5"), List.of(closedRow(c))));
        if (marketOrder) {
            Order o = order(liqId, p.contract, !p.buy, false, px, qty);
            o.liqMethod = 3;
            o.liqRef = p.id + "|" + fmt(qty, 2);
            record(a, o, px, qty);
        }
    }

    private void record(Account a, Order o, double px, double amount) {
        o.done = LocalDateTime.now();
        o.exPrice = px;
        o.exAmount = amount;
        a.executed.put(o.id, o);
        push(a, orderRows(3, List.of(o), "1"));
    }

    private void cancel(Account a, Order o) {
        MarketState.cancel(a, o);
        push(a, orderRows(2, List.of(o), "3"));
        push(a, orderRows(4, List.of(o), "1"));
    }

    /** Places the take-profit (limit) and stop-loss (stop) orders of a position, as an OCO pair; -1 = none. */
    private int[] attach(Account a, Position p, double lp, int lgt, double sp, int sgt) {
        Order tp = lp > 0 ? liquidationOrder(a, p, true, lp, lgt) : null;
        Order sl = sp > 0 ? liquidationOrder(a, p, false, sp, sgt) : null;
        if (tp != null && sl != null) {
            tp.oco = sl.id;
            sl.oco = tp.id;
        }
        for (Order o : Arrays.asList(tp, sl)) {
            if (o != null) {
                a.working.put(o.id, o);
                push(a, orderRows(2, List.of(o), "1"));
            }
        }
        return new int[]{tp != null ? tp.id : -1, sl != null ? sl.id : -1};
    }

    private Order liquidationOrder(Account a, Position p, boolean limit, double price, int goodTil) {
        Order o = order(market.nextId(), p.contract, !p.buy, limit, price, p.qty);
        o.liqMethod = 3;
        o.liqRef = p.id + "|" + fmt(p.qty, 2);
        o.goodTil = goodTil;
        return o;
    }

    private static Order order(int id, String contract, boolean buy, boolean limit, double price, double amount) {
        Order o = new Order();
        o.id = id;
        o.contract = contract;
        o.buy = buy;
        o.limit = limit;
        o.price = price;
        o.amount = amount;
        o.created = o.amended = LocalDateTime.now();
        return o;
    }

    // ---- rules ----

    private Contract contract(String code) throws Reject {
        Contract c = code == null ? null : market.contracts.get(code);
        if (c == null) {
            throw new Reject("1001", "unknown contract " + code);
        }
        return c;
    }

    private static double number(String text) throws Reject {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw new Reject("1002", "invalid number " + text);
        }
    }

    /** An amount in units: at least the minimum lots and a whole number of lot steps. */
    private static void checkAmount(Contract c, double amount) throws Reject {
        double steps = amount / c.size / c.stepLots;
        if (amount <= 0 || amount / c.size < c.minLots - 1e-9 || Math.abs(steps - Math.rint(steps)) > 1e-6) {
            throw new Reject("1002", "invalid amount");
        }
    }

    /** A take-profit lies above (a stop-loss below) the closing price of a long position, the reverse for a short. */
    private boolean level(Position p, boolean limit, double price) {
        double close = market.contracts.get(p.contract).price(!p.buy);
        return price != close && (p.buy == price > close) == limit;
    }

    private double profit(Position p) {
        double close = market.contracts.get(p.contract).price(!p.buy);
        return (p.buy ? close - p.price : p.price - close) * p.qty;
    }

    private double equity(Account a) {
        return a.balance + a.positions.values().stream().mapToDouble(this::profit).sum();
    }

    private double usedMargin(Account a) {
        return a.positions.values().stream().mapToDouble(p -> {
            Contract c = market.contracts.get(p.contract);
            return p.qty / c.size * c.margin;
        }).sum();
    }

    // ---- messages ----

    private void push(Account a, MarketEvent e) {
        sessions.values().stream().filter(s -> s.account == a).forEach(s -> s.send(e));
    }

    /** A reply in two steps: (g,1) code 200 announcing npid, then (g,3) code 300 accepted under npid. */
    private void accepted(Session s, MarketEvent request, int group, String... keyValues) {
        String npid = "S" + market.nextId();
        s.send(msg(group, 1, "pid", request.get("pid"), "npid", npid, "code", "200", "msg", "received"));
        MarketEvent done = msg(group, 3, keyValues);
        done.put("pid", npid);
        done.put("code", "300");
        done.put("reply", "accept");
        s.send(done);
    }

    private static String xml(String root, String... keyValues) {
        StringBuilder b = new StringBuilder("<").append(root).append('>');
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            b.append('<').append(keyValues[i]).append('>').append(keyValues[i + 1]).append("</").append(keyValues[i]).append('>');
        }
        return b.append("</").append(root).append('>').toString();
    }

    private MarketEvent balance(Account a) {
        double margin = usedMargin(a);
        return msg(10, 1, "noitem", "1", "ac1", a.id, "hier1", GROUP, "ae1", a.id, "gc1", GROUP, "hedged1", "1",
            "bl1", fmt(a.balance, 2), "pe1", fmt(equity(a) - a.balance, 2), "net1", "0", "type1", "2", "mcu1", "USD",
            "npm1", fmt(margin, 2), "hpm1", "0", "alk1", "0", "pbl1", fmt(a.dayStartBalance, 2), "sbl1", fmt(a.dayStartBalance, 2),
            "lastbl1", fmt(a.dayStartBalance, 2), "daypl1", fmt(a.dayPl, 2), "fser1", "1", "sref1", "",
            "sync1", String.valueOf(System.currentTimeMillis()), "famalert1", "120", "famcall1", "100", "famcut1", "50",
            "mll1", "0.1", "mliu1", "0.1", "cr1", "1", "ddelay1", "0", "balin1", "0", "abalin1", "0", "cl1", "0",
            "im1", fmt(margin, 2), "leverage1", "100", "sc1", "USD", "dc1", "USD", "acn1", a.name);
    }

    private Map<String, String> positionRow(Position p, String is) {
        Contract c = market.contracts.get(p.contract);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("_is", is);
        r.put("ono", String.valueOf(p.id));
        r.put("b/s", p.buy ? "B" : "S");
        r.put("ic", p.contract);
        r.put("ac", p.contract);
        r.put("sync", String.format("%012d", p.sync));
        r.put("ed", DT.format(p.opened));
        r.put("dp", String.valueOf(c.dp));
        r.put("ep", fmt(p.price, c.dp));
        r.put("ir", "0");
        r.put("qty", fmt(Math.max(p.qty, 0), 2));
        r.put("vd", p.opened.toLocalDate().toString());
        for (String k : new String[]{"com", "st", "in", "fin"}) {
            r.put(k, "0");
        }
        r.put("nm", fmt(c.margin, 2));
        r.put("hm", fmt(c.margin / 2, 2));
        r.put("lm", fmt(c.margin / 2, 2));
        return r;
    }

    private MarketEvent orderRows(int type, java.util.Collection<Order> orders, String is) {
        MarketEvent e = orderRows(type, orders, o -> true);
        for (int i = 1; i <= orders.size(); i++) {
            e.put("_is" + i, is);
        }
        return e;
    }

    private MarketEvent orderRows(int type, java.util.Collection<Order> orders, Predicate<Order> filter) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Order o : orders) {
            if (!filter.test(o)) {
                continue;
            }
            int dp = market.contracts.get(o.contract).dp;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("_is", "1");
            r.put("ono", String.valueOf(o.id));
            r.put("mkt", o.contract);
            r.put("b/s", o.buy ? "B" : "S");
            r.put("ac", o.contract);
            r.put("amended", DT.format(o.amended));
            r.put("price", fmt(o.price, dp));
            r.put("amount", fmt(o.amount, 2));
            r.put("s/l", o.limit ? "0" : "1");
            r.put("gt", String.valueOf(o.goodTil));
            r.put("gttime", "");
            r.put("dealer", "");
            r.put("liqmethod", String.valueOf(o.liqMethod));
            r.put("liqrate", "-1");
            r.put("liqref", o.liqRef);
            r.put("ocoref", String.valueOf(o.oco));
            r.put("trail", "-1");
            r.put("profitrate", o.profitRate > 0 ? fmt(o.profitRate, dp) : "-1");
            r.put("cutrate", o.cutRate > 0 ? fmt(o.cutRate, dp) : "-1");
            r.put("created", DT.format(o.created));
            if (o.done != null) {
                r.put("executed", DT.format(o.done));
                r.put("examount", fmt(o.exAmount, 2));
                r.put("exprice", fmt(o.exPrice, dp));
            }
            list.add(r);
        }
        return rows(msg(8, type), list);
    }

    private Map<String, String> closedRow(Closed c) {
        int dp = market.contracts.get(c.contract).dp;
        Map<String, String> r = new LinkedHashMap<>();
        r.put("_is", "1");
        r.put("bno", String.valueOf(c.buy ? c.openId : c.liqId));
        r.put("sno", String.valueOf(c.buy ? c.liqId : c.openId));
        r.put("qty", fmt(c.qty, 2));
        r.put("ed", DT.format(c.closed));
        r.put("bed", DT.format(c.buy ? c.opened : c.closed));
        r.put("sed", DT.format(c.buy ? c.closed : c.opened));
        r.put("ic", c.contract);
        r.put("bep", fmt(c.buy ? c.openPrice : c.closePrice, dp));
        r.put("sep", fmt(c.buy ? c.closePrice : c.openPrice, dp));
        r.put("com", "0");
        r.put("pl", fmt(c.pl, 2));
        r.put("wil", c.buy ? "B" : "S");
        r.put("in", "0");
        r.put("fin", "0");
        return r;
    }

    // ---- bytes ----

    static byte[] padLeft(byte[] bytes, int length) {
        if (bytes.length >= length) {
            return bytes;
        }
        byte[] padded = new byte[length];
        System.arraycopy(bytes, 0, padded, length - bytes.length, bytes.length);
        return padded;
    }

    private static byte[] readAll(InputStream in) {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] deflate(ByteBuf source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
            d.write(ByteBufUtil.getBytes(source));
        }
        source.skipBytes(source.readableBytes());
        return out.toByteArray();
    }
}
