package stubs;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-ins for the servers that the app's maker runs, all on loopback and sharing one
 * MarketState: the trade server (plain TCP, default port 9101), the guest price agent (TLS, 9102), the
 * platform HTTPS service (9103), the HTTP gateway (9104) and the chart feed (stubs.chartPort, 9105 in main, else 0 = free;
 * its stream port is the next one) and the configuration server (stubs.configPort, 9100 in main, else 0; it sets
 * copymaster.config.url, the app's VersionChecker setting) and the gateway mode's SignalR hub (stubs.hubPort, 9107 in
 * main, else 0; it sets copymaster.hub.url, the app's ProductService setting). Ports come from the arguments (trade price
 * https gateway) or the system properties stubs.tradePort, stubs.pricePort, stubs.httpsPort,
 * stubs.gatewayPort; 0 takes a free port. The TLS certificate
 * (CN=localhost, SAN localhost and 127.0.0.1) is made once with the JDK's keytool in stubs.tlsDir (default
 * java.io.tmpdir); its trust store, stubs-trust.p12 (password "changeit"), is what clients must trust.
 * Other settings: stubs.accounts ("id:password:balance,..."), stubs.guestSecret, stubs.tickMillis and the
 * keys of TradeServer.Keys.
 */
public final class StandIns implements AutoCloseable {
    public static final String PASSWORD = "changeit";
    public final MarketState market;
    public final TradeServer trade;
    public final PriceAgent priceAgent;
    public final PlatformHttps platform;
    public final Gateway gateway;
    public final Hub hub;
    public final ChartFeed chartFeed;
    public final int tradePort, pricePort, httpsPort, gatewayPort;
    public final int chartPort;
    public final ConfigServer config;

    private StandIns(int tradePort, int pricePort, int httpsPort, int gatewayPort) throws Exception {
        market = MarketState.demo(System.getProperty("stubs.accounts", "demo1:demo1234:100000,live1:live1234:50000"));
        SslContext ssl = serverSslContext();
        trade = new TradeServer(market, new TradeServer.Keys());
        priceAgent = new PriceAgent(market, ssl, System.getProperty("stubs.guestSecret", "stub-guest-secret"));
        platform = new PlatformHttps(market, ssl);
        gateway = new Gateway(market);
        this.tradePort = trade.start(tradePort);
        this.pricePort = priceAgent.start(pricePort);
        this.httpsPort = platform.start(httpsPort);
        this.gatewayPort = gateway.start(gatewayPort);
        hub = new Hub(market, gateway);
        hub.start(Integer.getInteger("stubs.hubPort", 0));
        System.setProperty("copymaster.hub.url", hub.url());
        chartFeed = new ChartFeed(market);
        chartPort = chartFeed.start(Integer.getInteger("stubs.chartPort", 0));
        config = new ConfigServer(this);
        config.start(Integer.getInteger("stubs.configPort", 0));
        System.setProperty("copymaster.config.url", config.url());
        trade.web = gateway.baseUrl().replaceAll("/$", "");
        trade.priceAgents = "127.0.0.1:" + this.pricePort;
        market.startTicker(Long.getLong("stubs.tickMillis", 500));
    }

    public static StandIns start(int tradePort, int pricePort, int httpsPort) throws Exception {
        return new StandIns(tradePort, pricePort, httpsPort, 0);
    }

    public static StandIns start(int tradePort, int pricePort, int httpsPort, int gatewayPort) throws Exception {
        return new StandIns(tradePort, pricePort, httpsPort, gatewayPort);
    }

    @Override
    public void close() {
        market.stop();
        trade.stop();
        priceAgent.stop();
        platform.stop();
        gateway.stop();
        hub.stop();
        chartFeed.stop();
        config.stop();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubs.chartPort", System.getProperty("stubs.chartPort", "9105"));
        System.setProperty("stubs.configPort", System.getProperty("stubs.configPort", "9100"));
        System.setProperty("stubs.hubPort", System.getProperty("stubs.hubPort", "9107"));
        StandIns s = start(port(args, 0, "stubs.tradePort", 9101), port(args, 1, "stubs.pricePort", 9102),
            port(args, 2, "stubs.httpsPort", 9103), port(args, 3, "stubs.gatewayPort", 9104));
        installTrustStore();
        System.out.println("trade server    127.0.0.1:" + s.tradePort);
        System.out.println("price agent     127.0.0.1:" + s.pricePort + " (TLS)");
        System.out.println("platform https  https://127.0.0.1:" + s.httpsPort);
        System.out.println("http gateway    " + s.gateway.baseUrl());
        System.out.println("signalr hub     " + s.hub.url());
        System.out.println("chart feed      127.0.0.1:" + s.chartPort + " (stream " + (s.chartPort + 1) + ")");
        System.out.println("config server   " + s.config.url());
        System.out.println("trust store     " + trustStore() + " (PKCS12, password " + PASSWORD + ")");
        System.out.println("accounts        " + String.join(", ", s.market.accounts.keySet()));
        Thread.currentThread().join();
    }

    private static int port(String[] args, int index, String property, int otherwise) {
        return args.length > index ? Integer.parseInt(args[index]) : Integer.getInteger(property, otherwise);
    }

    /** The key store with the self-signed certificate, made by keytool on first use. */
    public static synchronized KeyStore keyStore() throws Exception {
        File file = Paths.get(System.getProperty("stubs.tlsDir", System.getProperty("java.io.tmpdir")), "stubs-tls.p12").toFile();
        if (!file.exists()) {
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + output);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    public static SslContext serverSslContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        return SslContextBuilder.forServer(kmf).build();
    }

    /** A trust store holding only the stand-ins' certificate, written beside the key store. */
    public static synchronized File trustStore() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", keyStore().getCertificate("stub"));
        File file = Paths.get(System.getProperty("stubs.tlsDir", System.getProperty("java.io.tmpdir")), "stubs-trust.p12").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        return file;
    }

    /** For the clients' trustManagerFactory settings. */
    public static TrustManagerFactory trustManagerFactory() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", keyStore().getCertificate("stub"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        return tmf;
    }

    /** Makes this JVM's default trust (used where a client is given no trust manager) the stand-ins' certificate. */
    public static void installTrustStore() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
