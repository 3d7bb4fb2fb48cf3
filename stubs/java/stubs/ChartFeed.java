package stubs;

import f.n.a.series.TimeSeries;
import feed.quote.api.data.PeriodSeries;
import stubs.MarketState.Contract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the chart feed that the app's maker runs, which com.lannevio.chart.library loads from
 * through feed.net.client.DataClient and StreamClient (the text protocol is at the top of DataClient).
 * Loopback: the data port answers SYMBOLS (the contracts' chart codes, e.g. EURUSD.C, in MarketState's
 * order; the plain code is taken too) and SERIES; the stream port, data port + 1, sends a TICK of the
 * subscribed contract at each price move. Bars come from MarketState's prices: a (contract, minutes)
 * series is made at its first request, 200 bars walked back from the current bid (seeded by contract
 * and scale, so the same history each time), and from then on every tick is recorded into it
 * (TimeSeries.onTick: the last bar moves, or a new one opens when its period has passed).
 */
public final class ChartFeed {
    private static final int HISTORY = 200;
    private final MarketState market;
    private final Map<String, TimeSeries> series = new ConcurrentHashMap<>();
    /** Stream connections and the symbol each subscribed to ("" for none). */
    private final Map<PrintWriter, String> subscribers = new ConcurrentHashMap<>();
    private final List<ServerSocket> servers = new ArrayList<>();

    public ChartFeed(MarketState market) {
        this.market = market;
    }

    /** Listens on loopback at port (0 takes a free pair) and port + 1. Returns the data port. */
    public int start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket data;
        ServerSocket stream;
        while (true) {
            data = new ServerSocket(port, 50, loopback);
            try {
                stream = new ServerSocket(data.getLocalPort() + 1, 50, loopback);
                break;
            } catch (IOException e) {
                data.close();
                if (port != 0) {
                    throw e;
                }
            }
        }
        servers.add(data);
        servers.add(stream);
        market.addTickListener(this::onTick);
        accept(data, this::serveData);
        accept(stream, this::serveStream);
        return data.getLocalPort();
    }

    public void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        subscribers.keySet().forEach(PrintWriter::close);
    }

    private void accept(ServerSocket server, Consumer<Socket> serve) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve.accept(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void serveData(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; out.flush()) {
                String[] f = line.split(" ");
                Contract c = f.length > 1 ? contract(f[1]) : null;
                if (f[0].equals("SYMBOLS") && f.length == 4) {
                    int index = 0, sent = 0, max = Integer.parseInt(f[3]);
                    for (Contract each : market.contracts.values()) {
                        boolean wanted = (f[1].equals("-") || each.chart.startsWith(f[1])) && (f[2].equals("-") || each.chart.compareTo(f[2]) >= 0);
                        if (wanted && (max < 0 || sent++ < max)) {
                            out.println("SYMBOL " + each.chart + " " + index);
                        }
                        index++;
                    }
                    out.println("END");
                } else if (f[0].equals("SERIES") && f.length == 3 && c != null) {
                    int minutes = Integer.parseInt(f[2]);
                    TimeSeries bars = series.computeIfAbsent(c.code + "|" + minutes, k -> history(c, minutes));
                    synchronized (bars) {
                        int n = bars.getTimes().size();
                        out.println("BARS " + f[1] + " " + bars.getPeriod() + " " + n);
                        for (int i = 0; i < n; i++) {
                            out.println(bars.getTimes().get(i).getTime() + " " + bars.getOpens().get(i) + " " + bars.getHighs().get(i)
                                + " " + bars.getLows().get(i) + " " + bars.getCloses().get(i));
                        }
                    }
                } else {
                    out.println("ERR unknown request or symbol: " + line);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent a malformed number
        }
    }

    private void serveStream(Socket socket) {
        PrintWriter out = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            subscribers.put(out, "");
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("SUB ")) {
                    subscribers.put(out, line.substring(4));
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                subscribers.remove(out);
            }
        }
    }

    private void onTick(Contract c) {
        long now = System.currentTimeMillis();
        double bid;
        double ask;
        synchronized (market) {
            bid = c.bid;
            ask = c.ask();
        }
        series.forEach((key, bars) -> {
            if (key.startsWith(c.code + "|")) {
                synchronized (bars) {
                    bars.onTick(new Date(now), bid);
                }
            }
        });
        subscribers.forEach((out, symbol) -> {
            if (contract(symbol) == c) {
                synchronized (out) {
                    out.println("TICK " + symbol + " " + now + " " + bid + " " + ask);
                }
            }
        });
    }

    private Contract contract(String symbol) {
        for (Contract c : market.contracts.values()) {
            if (c.chart.equals(symbol) || c.code.equals(symbol)) {
                return c;
            }
        }
        return null;
    }

    /** Bars up to the current period, walked back from the bid: each bar opens where the one before closed. */
    private TimeSeries history(Contract c, int minutes) {
        TimeSeries bars = PeriodSeries.of(minutes);
        Date now = new Date();
        List<Date> times = new ArrayList<>();
        for (Date t = bars.floorToPeriod(new Date(now.getTime() - HISTORY * minutes * 60_000L)); !t.after(now); t = bars.nextPeriodStart(t)) {
            times.add(t);
        }
        Random random = new Random(Objects.hash(c.code, minutes));
        // About as far as MarketState's ticker walks in that time (a move of -3..3 points every other 500 ms).
        double step = 15 * Math.sqrt(minutes) * c.point();
        double[][] ohlc = new double[times.size()][];
        double close;
        synchronized (market) {
            close = c.bid;
        }
        for (int i = times.size() - 1; i >= 0; i--) {
            double open = MarketState.round(Math.max(10 * c.point(), close + random.nextGaussian() * step), c.dp);
            double high = MarketState.round(Math.max(open, close) + Math.abs(random.nextGaussian()) * step / 2, c.dp);
            double low = MarketState.round(Math.max(c.point(), Math.min(open, close) - Math.abs(random.nextGaussian()) * step / 2), c.dp);
            ohlc[i] = new double[]{open, high, low, close};
            close = open;
        }
        for (int i = 0; i < times.size(); i++) {
            bars.appendBar(times.get(i), ohlc[i][0], ohlc[i][1], ohlc[i][2], ohlc[i][3]);
        }
        return bars;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "chart-feed");
        t.setDaemon(true);
        t.start();
    }
}
