package feed.net.client;

import f.n.a.series.TimeSeries;
import feed.quote.api.data.PeriodSeries;
import feed.quote.api.data.SymbolInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the chart feed's data port. The feed speaks plain text lines (UTF-8, '\n', fields split by
 * one space, prices as decimals, times in epoch milliseconds); each request is one TCP connection:
 * <pre>
 * data port P:
 *   SYMBOLS prefix from max     ("-" for no prefix / no from, max -1 for all)
 *     -> SYMBOL name index      one per symbol, names starting with prefix, from the name from on
 *     -> END
 *   SERIES symbol minutes       bars of that many minutes (1, 5, 15, 30, 60, 240, 1440, 10080, 43200)
 *     -> BARS symbol seconds n  the bar length in seconds and the count, then n lines:
 *     -> time open high low close
 *   any error                   -> ERR text
 * stream port P + 1 (see StreamClient):
 *   SUB symbol                  replaces the subscription
 *     -> TICK symbol time bid ask   for every price change of the subscribed symbol
 * </pre>
 */
public class DataClient {
    /** The symbols of the last {@link #requestSymbols} by name. */
    public final Map<String, SymbolInfo> symbolMap = new LinkedHashMap<>();

    private final String host;
    private final int port;
    private volatile Socket socket;

    public DataClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Fills {@link #symbolMap}; null prefix or from and a negative max mean no limit. */
    public void requestSymbols(String prefix, String from, int max) {
        List<String> reply = request("SYMBOLS " + (prefix == null ? "-" : prefix) + " " + (from == null ? "-" : from) + " " + max);
        symbolMap.clear();
        for (String line : reply) {
            String[] f = line.split(" ");
            if (f[0].equals("SYMBOL")) {
                symbolMap.put(f[1], new SymbolInfo(f[1], Integer.parseInt(f[2])));
            }
        }
    }

    /** The bars of symbol in periods of the given minutes, oldest first. */
    public TimeSeries fetchSeries(String symbol, int minutes) {
        List<String> reply = request("SERIES " + symbol + " " + minutes);
        String[] head = reply.get(0).split(" ");
        TimeSeries series = PeriodSeries.of(minutes);
        series.setName(head[1]);
        series.setBucketSize(Integer.parseInt(head[2]));
        for (String line : reply.subList(1, reply.size())) {
            String[] f = line.split(" ");
            series.appendBar(new Date(Long.parseLong(f[0])), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                Double.parseDouble(f[3]), Double.parseDouble(f[4]));
        }
        return series;
    }

    /** Ends a request in flight. */
    public void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private List<String> request(String line) {
        try (Socket s = new Socket(host, port)) {
            socket = s;
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out.println(line);
            List<String> reply = new ArrayList<>();
            String first = in.readLine();
            if (first == null || first.startsWith("ERR")) {
                throw new IllegalStateException(line + ": " + (first == null ? "connection closed" : first));
            }
            reply.add(first);
            int bars = first.startsWith("BARS ") ? Integer.parseInt(first.split(" ")[3]) : -1;
            for (String next; (bars < 0 || reply.size() <= bars) && (next = in.readLine()) != null && !next.equals("END"); ) {
                reply.add(next);
            }
            return reply;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            socket = null;
        }
    }
}
