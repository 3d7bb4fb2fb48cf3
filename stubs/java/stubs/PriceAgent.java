/*
 * Runs a loopback TLS server whose per-connection pipeline is TLS, the project's frame decoder and
 * encoder over plain byte copies sharing the pair set {(8,7)}, then Handler. Logged-in channels
 * live in subscriptions with their contract codes. start registers onTick, so each move is written
 * as a (7,4) to every channel holding that code, and a closed channel drops out. Handler answers
 * only two messages: a (1,1) on a channel not yet logged in, and a (1,8) on one that is. On a
 * (1,8), newly added codes first get spreads, settings and a tick, and join the set only after the
 * flush.
 */
package stubs;

import static stubs.MarketState.msg;

import app.codec.FrameDecoder;
import app.codec.FrameEncoder;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.stream.event.MarketEvent;
import stubs.MarketState.Contract;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the price agent that the app's maker runs: the TLS price feed of app.trade.PriceClient, in
 * the project's framing with plain bodies (TLS only). A client logs in with (1,1) carrying either "guest" =
 * the guest secret or "sessionid" = a session of a trade login, and "contracts" "A|B" (none = all). It gets
 * (1,1) stat=success, the spreads (7,3), the settings and prices (7,1) full=1, then a (7,4) for every tick
 * of a subscribed contract. (1,8) "contracts" (split on '|' or ',') replaces the subscription and is
 * answered by (1,3) state=success, or state=fail with a comment.
 */
public final class PriceAgent {
    private final MarketState market;
    private final SslContext ssl;
    private final String guestSecret;
    private final EventLoopGroup group = new NioEventLoopGroup();
    private final Map<Channel, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private Channel server;

    public PriceAgent(MarketState market, SslContext ssl, String guestSecret) {
        this.market = market;
        this.ssl = ssl;
        this.guestSecret = guestSecret;
    }

    /** Listens on loopback; port 0 takes a free port. Returns the port. */
    public int start(int port) throws InterruptedException {
        market.addTickListener(this::onTick);
        ByteReader reader = (target, source) -> copy(target, source);
        ByteWriter writer = (target, source) -> copy(target, source);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    Set<IntPair<Integer, Integer>> hex = ConcurrentHashMap.newKeySet();
                    hex.add(IntPair.of(8, 7));
                    ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new FrameDecoder(reader, hex), new FrameEncoder(writer, hex),
                        new Handler());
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

    private static int copy(io.netty.buffer.ByteBuf target, io.netty.buffer.ByteBuf source) {
        int n = source.readableBytes();
        target.writeBytes(source);
        return n;
    }

    private void onTick(Contract c) {
        MarketEvent tick = market.tick(c);
        subscriptions.forEach((ch, subs) -> {
            if (subs.contains(c.code)) {
                ch.writeAndFlush(tick);
            }
        });
    }

    /** The known contracts named in text, or null when one is unknown or there are too many. */
    private List<Contract> contracts(String text) {
        List<String> codes = Arrays.stream(String.valueOf(text).split("[|,]")).filter(s -> !s.isEmpty() && !s.equals("null"))
            .distinct().collect(Collectors.toList());
        if (codes.size() > market.maxMarketSubs || !market.contracts.keySet().containsAll(codes)) {
            return null;
        }
        return codes.stream().map(market.contracts::get).collect(Collectors.toList());
    }

    final class Handler extends SimpleChannelInboundHandler<MarketEvent> {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            subscriptions.remove(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MarketEvent m) {
            Channel ch = ctx.channel();
            if (m.getMessageGroup() == 1 && m.getMessageType() == 1 && !subscriptions.containsKey(ch)) {
                boolean ok = guestSecret.equals(m.get("guest")) || m.get("sessionid") != null && market.sessions.containsKey(m.get("sessionid"));
                List<Contract> list = contracts(m.get("contracts"));
                if (!ok || list == null) {
                    ctx.writeAndFlush(msg(1, 1, "stat", "fail", "msgcd1", ok ? "1001" : "102",
                        "fail", ok ? "invalid contracts" : "not authorised")).addListener(ChannelFutureListener.CLOSE);
                    return;
                }
                List<Contract> subscribed = list.isEmpty() ? List.copyOf(market.contracts.values()) : list;
                ctx.write(msg(1, 1, "stat", "success"));
                ctx.write(MarketState.spreads(subscribed));
                ctx.writeAndFlush(market.settings(subscribed, true));
                subscriptions.put(ch, subscribed.stream().map(c -> c.code).collect(Collectors.toCollection(ConcurrentHashMap::newKeySet)));
            } else if (m.getMessageGroup() == 1 && m.getMessageType() == 8 && subscriptions.containsKey(ch)) {
                List<Contract> list = contracts(m.get("contracts"));
                if (list == null) {
                    ctx.writeAndFlush(msg(1, 3, "pid", m.get("pid"), "state", "fail", "comment", "unknown contract or more than " + market.maxMarketSubs));
                    return;
                }
                Set<String> subs = subscriptions.get(ch);
                subs.retainAll(list.stream().map(c -> c.code).collect(Collectors.toSet()));
                ctx.write(msg(1, 3, "pid", m.get("pid"), "state", "success"));
                List<Contract> added = list.stream().filter(c -> !subs.contains(c.code)).collect(Collectors.toList());
                if (!added.isEmpty()) {
                    ctx.write(MarketState.spreads(added));
                    ctx.write(market.settings(added, false));
                    added.forEach(c -> ctx.write(market.tick(c)));
                }
                ctx.flush();
                added.forEach(c -> subs.add(c.code));
            }
        }
    }
}
