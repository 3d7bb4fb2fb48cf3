package stubs;

import static stubs.MarketState.fmt;

import stubs.MarketState.Contract;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.ssl.SslContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.reactivestreams.Publisher;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;
import reactor.netty.http.server.HttpServerRequest;
import reactor.netty.http.server.HttpServerResponse;

/**
 * Stand-in for the platform HTTPS service that the app's maker runs (app.trade PriceService,
 * MarketInfoClient, TradingClient3, ExchangeClient), on loopback with a self-signed certificate, answering
 * from the shared MarketState:
 * GET /search?q=&num= [{market,nameEn,nameSc,nameTc}] (q matched in code and names, at most num, default 20);
 * GET /price-snapshot?contract=A&contract=B [{market,bid,ask,tag,decimalPlace,closeBid,closeAsk}] (none = all,
 * 404 for an unknown contract); GET /platform/guest-info?reportGroup=G {marketRecommend,maxWatchList,
 * maxMarketListRecommend} (404 for an unknown group); GET /platform/chart-info [{chart,contract}].
 */
public final class PlatformHttps {
    private final MarketState market;
    private final SslContext ssl;
    private final ObjectMapper json = new ObjectMapper();
    private DisposableServer server;

    public PlatformHttps(MarketState market, SslContext ssl) {
        this.market = market;
        this.ssl = ssl;
    }

    /** Listens on loopback; port 0 takes a free port. Returns the port. */
    public int start(int port) {
        server = HttpServer.create().host("127.0.0.1").port(port).secure(spec -> spec.sslContext(ssl))
            .route(routes -> routes
                .get("/search", handler(this::search))
                .get("/price-snapshot", handler(this::snapshot))
                .get("/platform/guest-info", handler(this::guestInfo))
                .get("/platform/chart-info", handler(q -> chartInfo())))
            .bindNow();
        return server.port();
    }

    public void stop() {
        if (server != null) {
            server.disposeNow();
        }
    }

    /** The handler's answer as JSON; a null answer is a 404. */
    private java.util.function.BiFunction<HttpServerRequest, HttpServerResponse, Publisher<Void>> handler(
        Function<Map<String, List<String>>, Object> body) {
        return (req, res) -> {
            Object answer;
            synchronized (market) {
                answer = body.apply(new QueryStringDecoder(req.uri()).parameters());
            }
            try {
                return res.status(answer == null ? 404 : 200).header("Content-Type", "application/json")
                    .sendString(Mono.just(answer == null ? "{\"error\":\"not found\"}" : json.writeValueAsString(answer)));
            } catch (JsonProcessingException e) {
                return res.status(500).sendString(Mono.just(e.getMessage()));
            }
        };
    }

    private static String first(Map<String, List<String>> query, String key, String otherwise) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private Object search(Map<String, List<String>> query) {
        String q = first(query, "q", "").toLowerCase(Locale.ROOT);
        int num = Integer.parseInt(first(query, "num", "20"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Contract c : market.contracts.values()) {
            if (out.size() < num && (c.code + " " + c.name + " " + c.scName + " " + c.tcName).toLowerCase(Locale.ROOT).contains(q)) {
                out.add(map("market", c.code, "nameEn", c.name, "nameSc", c.scName, "nameTc", c.tcName));
            }
        }
        return out;
    }

    private Object snapshot(Map<String, List<String>> query) {
        Collection<String> codes = query.getOrDefault("contract", new ArrayList<>(market.contracts.keySet()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String code : codes) {
            Contract c = market.contracts.get(code);
            if (c == null) {
                return null;
            }
            out.add(map("market", c.code, "bid", Double.valueOf(fmt(c.bid, c.dp)), "ask", c.ask(), "tag", String.valueOf(c.tag),
                "decimalPlace", c.dp, "closeBid", c.closeBid, "closeAsk", Double.valueOf(fmt(c.closeBid + c.spread * c.point(), c.dp))));
        }
        return out;
    }

    private Object guestInfo(Map<String, List<String>> query) {
        List<String> recommended = market.recommended.get(first(query, "reportGroup", ""));
        return recommended == null ? null : map("marketRecommend", recommended, "maxWatchList", market.maxWatchList,
            "maxMarketListRecommend", market.maxMarketSubs);
    }

    private Object chartInfo() {
        List<Map<String, Object>> out = new ArrayList<>();
        market.contracts.values().forEach(c -> out.add(map("chart", c.chart, "contract", c.code)));
        return out;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
