/*
 * Checks the ChartFeed server through DataClient (symbol lists and filters, bars per time scale,
 * bars after a price move) and through StreamClient (ticks built from the prices). A second test
 * checks that Study indicators recompute as their bars change. In that test, a tick inside the
 * last bar replaces its close, and a tick past it opens a new bar. The expected values are traced
 * from small closing series.
 */
package com.lannevio.chart.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import f.n.a.series.TimeSeries;
import feed.net.client.DataClient;
import feed.net.client.StreamClient;
import feed.quote.api.data.PeriodSeries;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.ChartFeed;
import stubs.MarketState;

public class ChartSeriesTest {

    @Test
    public void theFeedServesSymbolsBarsPerScaleAndTicksBuiltFromThePrices() throws Exception {
        MarketState market = MarketState.demo("d:d:1");
        ChartFeed feed = new ChartFeed(market);
        int port = feed.start(0);
        try {
            DataClient client = new DataClient("127.0.0.1", port);
            // With these arguments all five symbols come back in feed order, and XAUUSD.C sits at
            // index 3.
            client.requestSymbols(null, null, -1);
            assertEquals(Arrays.asList("EURUSD.C", "GBPUSD.C", "AUDUSD.C", "XAUUSD.C", "XAGUSD.C"), List.copyOf(client.symbolMap.keySet()));
            assertEquals(3, client.symbolMap.get("XAUUSD.C").getIndex());
            // With "X" and 1, symbolMap is replaced and must hold only XAUUSD.C.
            client.requestSymbols("X", null, 1);
            assertEquals(List.of("XAUUSD.C"), List.copyOf(client.symbolMap.keySet()));

            TimeSeries bars = client.fetchSeries("XAUUSD.C", TimeScale.FifteenMinute.getIntValue());
            int n = bars.getTimes().size();
            // A bucket size of 900 is 15 minutes in seconds, and the last two bar times are 15 ×
            // 60 000 ms apart.
            assertEquals(900, bars.getBucketSize());
            assertEquals(15 * 60_000L, bars.getTimes().get(n - 1).getTime() - bars.getTimes().get(n - 2).getTime());
            assertEquals(2350, bars.getCloses().get(n - 1), 0);

            MarketState.Contract gold = market.contracts.get("XAUUSD");
            // Raising gold by 5 moves the last close from 2350 to 2355 and lifts its high to at
            // least 2355. The series is requested here by its bare code and the number 15.
            market.move(gold, 5);
            TimeSeries after = client.fetchSeries("XAUUSD", 15);
            assertEquals(2355, after.getCloses().get(after.getCloses().size() - 1), 0);
            assertTrue(after.getHighs().get(after.getHighs().size() - 1) >= 2355);

            List<Double> ticks = new CopyOnWriteArrayList<>();
            // The stream listens one port above the data port; gold is moved up to 100 times until
            // the first tick arrives.
            StreamClient stream = new StreamClient("127.0.0.1", port + 1);
            stream.setListener((symbol, time, bid, ask) -> ticks.add(bid));
            stream.subscribe("XAUUSD.C");
            stream.connect();
            for (int i = 0; i < 100 && ticks.isEmpty(); i++) {
                market.move(gold, 0.01);
                Thread.sleep(20);
            }
            stream.disconnect();
            // The last bid received must equal gold's final bid.
            assertEquals(gold.bid, ticks.get(ticks.size() - 1), 0);
        } finally {
            feed.stop();
        }
    }

    /**
     * Builds a one-minute series from a fixed start, with bars 60 s apart and open, high, low and
     * close all equal to the given close.
     */
    private static TimeSeries minutes(double... closes) {
        TimeSeries s = PeriodSeries.of(1);
        long t = 1_700_000_040_000L;
        for (double c : closes) {
            s.appendBar(new Date(t), c, c, c, c);
            t += 60_000L;
        }
        return s;
    }

    @Test
    public void indicatorsFollowTheBarsAndTicks() {
        TimeSeries bars = minutes(1, 2, 3, 4, 5);
        Study ma = new Study("MA", Indicator.MA, new double[]{3}, null);
        ma.attach(bars);
        List<Double> line = ma.lines.get(0);
        // MA(3) over the closes 1 to 5 is NaN until three bars exist, then (1+2+3)/3 = 2, then 3,
        // then 4.
        assertLine(line, Double.NaN, Double.NaN, 2, 3, 4);

        long lastBar = bars.getTimes().get(4).getTime();
        bars.onTick(new Date(lastBar + 30_000L), 8);
        // The tick 30 s into the last bar replaces its close 5 with 8, so the last MA value
        // becomes (3+4+8)/3 = 5.
        assertLine(line, Double.NaN, Double.NaN, 2, 3, 5);
        // At 90 s past the last bar's start, the tick opens a sixth bar with close 6, which
        // appends an MA value of (4+8+6)/3 = 6.
        bars.onTick(new Date(lastBar + 90_000L), 6);
        assertEquals(6, line.size());
        assertEquals((4 + 8 + 6) / 3.0, line.get(5), 1e-9);

        TimeSeries three = minutes(1, 2, 3);
        Study macd = new Study("MACD", Indicator.MACD, new double[]{2, 3, 2}, null);
        macd.attach(three);
        // With closes 1, 2, 3 and exponential averages seeded with the first close and weighted
        // 2/(n+1), the fast EMA(2) gives 1, 5/3, 23/9 and the slow EMA(3) gives 1, 3/2, 9/4. Their
        // difference is 0, 1/6, 11/36.
        assertLine(macd.lines.get(0), 0, 1 / 6.0, 11 / 36.0);
        // The signal line is EMA(2) of the difference: 0, then 2/3 · 1/6 = 1/9, then 1/9 + 2/3 ·
        // (11/36 − 1/9) = 26/108.
        assertLine(macd.lines.get(1), 0, 1 / 9.0, 26 / 108.0);
        // The third line is twice the difference minus the signal, for example 2 · (11/36 −
        // 26/108) = 14/108.
        assertLine(macd.lines.get(2), 0, 1 / 9.0, 14 / 108.0);
        three.onTick(new Date(three.getTimes().get(2).getTime() + 1_000L), 6);
        // The tick changes the last close from 3 to 6. The fast EMA becomes 41/9 and the slow EMA
        // 15/4, so the last difference becomes 29/36.
        assertLine(macd.lines.get(0), 0, 1 / 6.0, 29 / 36.0);
    }

    private static void assertLine(List<Double> actual, double... expected) {
        // JUnit's double comparison treats NaN as equal to NaN, so the leading NaN values of the
        // MA line compare as expected.
        assertArrayEquals(expected, actual.stream().mapToDouble(Double::doubleValue).toArray(), 1e-9);
    }
}
