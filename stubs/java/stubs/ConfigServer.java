package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app maker's configuration server, plain HTTP on loopback: GET /config?version=V
 * answers the JSON that WelcomeActivity parses ({Status, Connections: {connection, app_id, modules}}),
 * with every address pointing at the other stand-ins (trade server, price agent, platform HTTPS, HTTP
 * gateway, chart feed) of the StandIns it is given. Status is "0" when the asked version is at least
 * {@link #minVersion}, else "1" (the app then asks for an update). The module flags are kept in
 * {@link #modules} (each flag the app reads, as it defaults them) and may be changed while it runs.
 * The app finds it through VersionChecker's setting: system property copymaster.config.url (or the
 * resource string config_url), which StandIns sets to {@link #url()}.
 */
public final class ConfigServer {
    private final ObjectMapper json = new ObjectMapper();
    private final StandIns standIns;
    /** The lowest app version served without an update request. */
    public volatile String minVersion = "1.0";
    /** The connection's connect2MF: true for MF mode (the trade server), false for gateway mode (HTTP login and the hub). */
    public volatile boolean connect2MF = true;
    public final Map<String, Object> modules = new LinkedHashMap<>();
    private HttpServer server;

    public ConfigServer(StandIns standIns) {
        this.standIns = standIns;
        for (String flag : new String[] {"ENABLE_DASHBOARD", "ENABLE_GROUP_CHAT", "ENABLE_SOCIAL", "ENABLE_LIVE_STREAMING",
            "ENABLE_COPY_TRADE", "ENABLE_TRADE", "ENABLE_TRADE_TAB", "ENABLE_OPEN_ACCOUNT", "ENABLE_MARGIN_INOUT", "ENABLE_QUOTE",
            "ENABLE_PROMOTION", "ENABLE_EXPERT", "ENABLE_ECON_NEWS", "ENABLE_CUSTOMER_SERVICE", "ENABLE_TRADE_MORE",
            "ENABLE_TRADE_PROFIT", "ENABLE_ME_DEMO_LOGIN", "IS_GREEN_UP", "ALLOW_TRADE", "ENABLE_POSITION_SUMMARY",
            "ENABLE_EXECUTED_ORDER_HISTORY", "ENABLE_ONLINE_STATEMENT", "ENABLE_FORGOT_PASSWORD", "ENABLE_LIQUIDATION_ALL"}) {
            modules.put(flag, true);
        }
        modules.put("IS_CONNECT_EMCLIENT", false);
        modules.put("GOOD_TILL_TYPE", map("TODAY", true, "FRIDAY", true));
    }

    /** Listens on loopback (port 0 takes a free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        List<String> asked = new QueryStringDecoder(exchange.getRequestURI()).parameters().get("version");
        String version = asked == null || asked.isEmpty() ? "0" : asked.get(0);
        byte[] body = json.writeValueAsBytes(config(version));
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Map<String, Object> config(String version) {
        String host = "127.0.0.1";
        String web = standIns.gateway.baseUrl();
        Map<String, Object> languages = map("en", web + "demo?lang=en", "sc", web + "demo?lang=sc", "tc", web + "demo?lang=tc");
        Map<String, Object> connection = map(
            "connect2MF", connect2MF,
            "gateway_url", web,
            "mt4", map("live_url", web + "mt4/live", "demo_url", web + "mt4/demo"),
            "fxServer", map("live", host + ":" + standIns.tradePort, "demo", host + ":" + standIns.tradePort),
            "chart", map("domain", host, "port", String.valueOf(standIns.chartPort)),
            "crm", map("domain", web, "reg_path", "register"),
            "price_agent", map("domain", host, "port", String.valueOf(standIns.pricePort),
                "secret", System.getProperty("stubs.guestSecret", "stub-guest-secret")),
            "platform", map("domain", host, "port", String.valueOf(standIns.httpsPort)),
            "demo", languages,
            "forgot_password", map("demo", languages, "live", languages));
        Map<String, Object> appId = map("agora", "", "share", map("qq", map("id", "", "key", ""),
            "wechat", map("id", "", "key", ""), "sina", map("id", "", "key", "")));
        return map("Status", compare(version, minVersion) >= 0 ? "0" : "1",
            "Connections", map("connection", connection, "app_id", appId, "modules", modules));
    }

    /** Compares dotted versions part by part as numbers ("1.10" after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
