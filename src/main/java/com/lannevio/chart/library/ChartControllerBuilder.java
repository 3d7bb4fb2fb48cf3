package com.lannevio.chart.library;

import android.app.Activity;

/**
 * Builds a {@link ChartController} for a main chart view of an activity. Host (a comma-separated list
 * tried in turn after failed loads) and port are the chart feed's data port; they default to
 * {@link ChartManager}'s.
 */
public class ChartControllerBuilder {
    private final Activity activity;
    private final MfChartView view;
    private ChartType chartType = ChartType.Candle;
    private ChartControllerListener listener;
    private String host;
    private int port;
    private boolean debugMode;

    public ChartControllerBuilder(Activity activity, MfChartView view) {
        this.activity = activity;
        this.view = view;
    }

    public ChartControllerBuilder setChartType(ChartType chartType) {
        this.chartType = chartType;
        return this;
    }

    public ChartControllerBuilder setListener(ChartControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public ChartControllerBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public ChartControllerBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    public ChartControllerBuilder setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public ChartControllerBuilder setRiseColor(int color) {
        view.riseColor = color;
        return this;
    }

    public ChartControllerBuilder setFallColor(int color) {
        view.fallColor = color;
        return this;
    }

    public ChartControllerBuilder setGridColor(int color) {
        view.gridColor = color;
        return this;
    }

    public ChartControllerBuilder setTextColor(int color) {
        view.textColor = color;
        return this;
    }

    public ChartControllerBuilder setCursorColor(int color) {
        view.cursorColor = color;
        return this;
    }

    /** The time-share line, its average line and the fill under it. */
    public ChartControllerBuilder setLineColors(int line, int average, int fill) {
        view.lineColors = new int[]{line, average, fill};
        return this;
    }

    public ChartController build() {
        return new ChartController(activity, view, listener,
            host == null || host.isEmpty() ? ChartManager.host() : host, port == 0 ? ChartManager.port() : port,
            chartType, debugMode);
    }
}
