package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.client.trade.message.MessageSigner;
import app.codec.FrameDecoder;
import app.codec.FrameEncoder;
import app.protocol.AesByteReader;
import app.protocol.AesByteWriter;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.Formats;
import app.protocol.IntPair;
import app.stream.event.MarketEvent;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TradeServerTest {
    private final TradeServer.Keys keys = new TradeServer.Keys();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private MarketState market;
    private TradeServer server;
    private int port;

    @Before
    public void start() throws Exception {
        market = MarketState.demo("u1:pass1234:100000");
        server = new TradeServer(market, keys);
        port = server.start(0);
    }

    @After
    public void stop() {
        server.stop();
        group.shutdownGracefully();
    }

    /** A client built as app.trade builds it: it waits for the day's secret, then AES with Base64 out, Base64 and inflate in. */
    private final class Client {
        final BlockingQueue<MarketEvent> received = new LinkedBlockingQueue<>();
        final CompletableFuture<String> today = new CompletableFuture<>();
        final AtomicReference<ByteWriter> writer = new AtomicReference<>();
        final AtomicReference<ByteReader> reader = new AtomicReference<>();
        final Channel channel;

        Client() throws Exception {
            Set<IntPair<Integer, Integer>> hex = ConcurrentHashMap.newKeySet();
            hex.add(IntPair.of(8, 7));
            channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    ch.pipeline().addLast(new Preamble(), new FrameEncoder((t, s) -> writer.get().write(t, s), hex),
                        new FrameDecoder((t, s) -> reader.get().read(t, s), hex), new SimpleChannelInboundHandler<MarketEvent>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, MarketEvent m) {
                                if (m.getMessageGroup() == 1 && m.getMessageType() == 1 && m.get("hexlen") != null) {
                                    for (String pair : m.get("hexlen").split(";")) {
                                        String[] p = pair.split(":");
                                        hex.add(IntPair.of(Integer.parseInt(p[0]), Integer.parseInt(p[1])));
                                    }
                                }
                                received.add(m);
                            }
                        });
                }
            }).connect(InetAddress.getLoopbackAddress(), port).sync().channel();
            today.get(5, TimeUnit.SECONDS);
        }

        /** Collects the bytes before 0x13 as the day's secret and sets up the ciphers from it. */
        final class Preamble extends ChannelInboundHandlerAdapter {
            final ByteArrayOutputStream secret = new ByteArrayOutputStream();

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                ByteBuf in = (ByteBuf) msg;
                while (!today.isDone() && in.isReadable()) {
                    byte b = in.readByte();
                    if (b != 0x13) {
                        secret.write(b);
                        continue;
                    }
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    byte[] keySecret = ByteBufUtil.decodeHexDump(keys.messageKeySecret);
                    sha.update(new byte[32 - keySecret.length]);
                    sha.update(keySecret);
                    sha.update(secret.toByteArray());
                    SecretKeySpec key = new SecretKeySpec(sha.digest(), "AES");
                    byte[] ivBytes = ByteBufUtil.decodeHexDump(keys.messageKeyIV);
                    byte[] iv = new byte[16];
                    System.arraycopy(ivBytes, 0, iv, 16 - ivBytes.length, ivBytes.length);
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    java.util.function.Supplier<Cipher> cipher = () -> {
                        try {
                            return Cipher.getInstance("AES/CBC/PKCS5Padding");
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    };
                    writer.set(new AesByteWriter(key, ivSpec, cipher, s -> new Base64InputStream(s, true)));
                    reader.set(new AesByteReader(key, ivSpec, cipher, s -> new Base64InputStream(s, false), DeflateCompressorInputStream::new));
                    today.complete(secret.toString(StandardCharsets.US_ASCII));
                }
                ctx.fireChannelRead(in);
            }
        }

        void send(MarketEvent m) {
            channel.writeAndFlush(m);
        }

        MarketEvent next(Predicate<MarketEvent> wanted) throws InterruptedException {
            for (MarketEvent m = received.poll(5, TimeUnit.SECONDS); m != null; m = received.poll(5, TimeUnit.SECONDS)) {
                if (wanted.test(m)) {
                    return m;
                }
            }
            throw new AssertionError("no such message");
        }

        /** Logs in and returns the types of the burst that completes the login. */
        Set<String> login(String password) throws InterruptedException {
            send(MarketState.msg(1, 1, "appver", "9999", "myid", "u1", "myname", "u1", "passwd", password, "bymanual", "1",
                "role", "2", "login_type", "1", "ptype", "1", "enable_price_listen", "0"));
            Set<String> seen = new HashSet<>();
            Set<String> burst = new HashSet<>(Arrays.asList("10,1", "8,7", "8,2", "8,3", "8,4", "7,1", "7,3", "8,8", "9,1", "18,1", "18,4"));
            MarketEvent reply = next(m -> m.getMessageGroup() == 1 && m.getMessageType() == 1);
            seen.add(reply.get("stat"));
            while ("success".equals(reply.get("stat")) && !seen.containsAll(burst)) {
                MarketEvent m = next(x -> true);
                seen.add(m.getMessageGroup() + "," + m.getMessageType());
                if (m.getMessageGroup() == 10) {
                    assertEquals("100000.00", m.get("bl1"));
                }
                if (m.getMessageGroup() == 7 && m.getMessageType() == 1) {
                    assertEquals("1", m.get("full"));
                    assertEquals("5", m.get("noitem"));
                }
            }
            return seen;
        }
    }

    @Test
    public void loginChecksThePasswordAndSendsTheBurst() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("fail")), new Client().login("wrong"));
        Set<String> seen = new Client().login("pass1234");
        assertTrue(seen.containsAll(Arrays.asList("success", "10,1", "8,7", "8,2", "8,3", "8,4", "7,1", "7,3", "8,8", "9,1", "18,1", "18,4")));
    }

    @Test
    public void dealNeedsAValidSignature() throws Exception {
        Client client = new Client();
        client.login("pass1234");
        MarketEvent forged = deal("p1");
        forged.put("sum", Formats.md5("forged"));
        client.send(forged);
        MarketEvent rejected = client.next(m -> m.getMessageGroup() == 5 && "p1".equals(m.get("pid")));
        assertEquals("400", rejected.get("code"));
        assertEquals("1100", rejected.get("msgcd1"));

        MarketEvent signed = deal("p2");
        String tradeSecret = new String(ByteBufUtil.decodeHexDump(keys.tradeKey), StandardCharsets.US_ASCII);
        signed.put("sum", Formats.md5(MessageSigner.serialize(signed) + tradeSecret + client.today.get()));
        client.send(signed);
        MarketEvent position = client.next(m -> m.getMessageGroup() == 8 && m.getMessageType() == 7);
        assertEquals("EURUSD", position.get("ic1"));
        assertEquals("1000.00", position.get("qty1"));
        assertEquals("1.08515", position.get("ep1"));
        String npid = client.next(m -> m.getMessageGroup() == 5 && "p2".equals(m.get("pid"))).get("npid");
        MarketEvent done = client.next(m -> m.getMessageGroup() == 5 && npid.equals(m.get("pid")));
        assertEquals("300", done.get("code"));
        assertTrue(done.get("msgxml").contains("<Open_Ref>" + position.get("ono1") + "</Open_Ref>"));
        assertNotNull(market.accounts.get("u1").positions.get(Integer.parseInt(position.get("ono1"))));
    }

    private static MarketEvent deal(String pid) {
        return MarketState.msg(5, 1, "gc", "DEMO", "ac", "u1", "accountID", "u1", "b/s", "B", "price", "1.08515", "contract", "EURUSD",
            "amount", "1000.00", "reqamount", "1000.00", "cs", "100", "liqmethod", "-1", "comment", "", "autogen", "", "pid", pid,
            "mktrange", "0", "lprice", "-1", "sprice", "-1", "bUnrestrictedMarket", "false", "tag", "0",
            "ctime", String.valueOf(System.currentTimeMillis()));
    }
}
