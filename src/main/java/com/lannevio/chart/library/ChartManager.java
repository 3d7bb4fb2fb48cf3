package com.lannevio.chart.library;

import android.content.Context;

/**
 * Library-wide settings: the chart feed a controller uses when its builder names none (system
 * properties chart.feed.host, default 127.0.0.1, and chart.feed.port, default 9105), read at init.
 */
public final class ChartManager {
    private static String host = "127.0.0.1";
    private static int port = 9105;

    private ChartManager() {
    }

    public static void init(Context context) {
        host = System.getProperty("chart.feed.host", host);
        port = Integer.getInteger("chart.feed.port", port);
    }

    static String host() {
        return host;
    }

    static int port() {
        return port;
    }
}
