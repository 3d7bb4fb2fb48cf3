package app.trade;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.TrustManagerFactory;

import lombok.Builder;
import lombok.Value;

/**
 * Settings of a trade-server client: the trade session (address, port, message keys), the price
 * agents, the HTTPS hosts, the echo server and the shared resources.
 */
@Value
@Builder(setterPrefix = "with", toBuilder = true)
public class ClientConfig {
    /** Trade server. */
    String address;
    int port;
    /** Price agents tried in turn; when empty, priceAgentAddress and priceAgentPort are used. */
    @Builder.Default
    List<PriceAgentConnectionConfig> priceAgentConnections = Collections.emptyList();
    String priceAgentAddress;
    int priceAgentPort;
    /** HTTPS host for search and price snapshots, and the backup host for chart information. */
    String host;
    int hostPort;
    String backupHost;
    int backupPort;
    /** Hex texts: AES IV and secret of the messages, and the secret that signs deals. */
    String messageKeyIV;
    String messageKeySecret;
    String tradeKey;
    /** RC4 instead of AES, keyed by messageKey; writeOption wraps the RC4 output. */
    boolean rc4;
    String messageKey;
    Function<InputStream, InputStream> writeOption;
    /** Wraps a stream in Base64 (true = encode, false = decode). */
    BiFunction<InputStream, Boolean, ? extends InputStream> base64InputStreamFactory;
    /** Wraps a decrypted inbound stream, for example to inflate it. */
    Function<InputStream, ? extends InputStream> deflateCompressorInputStreamFactory;
    @Builder.Default
    RetryPolicy cacheProvider = RetryPolicy.RETRY_DECORATOR;
    TerminalType terminalType;
    String machineIdentifier;
    /** The app's version, which the login reports ("clientver"). */
    String clientVersion;
    TrustManagerFactory trustManagerFactory;
    /** When null the client runs its own single-thread loop. */
    EventLoopGroup eventLoopGroup;
    @Builder.Default
    Supplier<SocketChannel> channelFactory = NioSocketChannel::new;
    @Builder.Default
    Function<String, byte[]> decodeHex = ByteBufUtil::decodeHexDump;
    /** Counts the price events received. */
    @Builder.Default
    AtomicLong numberOfPrice = new AtomicLong();
    /** "host:port" of the echo server that tells the client its public address. */
    String echoServer;
    String echoServerKey;
    String echoServerCertsMD5;
    boolean echoServerTls;
    /** 1 = the login does not wait for the watch lists (18,1) and (18,4). */
    int mode;
    int clientType;
}
