package com.lannevio.chart.library;

import android.app.Activity;

import com.lannevio.chart.library.data.AbstractChartLoader;

import f.n.a.series.TimeSeries;

import java.util.Date;
import java.util.List;

/**
 * The loader of a {@link ChartController}: series from the feed's data port (host list, port), ticks
 * from its stream port (port + 1), both applied on the UI thread.
 */
final class ChartLoader extends AbstractChartLoader {

    ChartLoader(Activity activity, int viewId, String hosts, int port, ChartType chartType) {
        super(activity, viewId, hosts, port, chartType.ordinal(), 0, 0, true);
    }

    @Override
    protected void setupChart(int chartType, int quoteType, int limit, boolean autoLoad) {
        this.chartType = ChartType.values()[chartType];
        this.limit = limit;
        if (autoLoad) {
            startLoader();
        }
    }

    /**
     * Each load fetches a new series: the one on screen stays as it is until the new one arrives, and a
     * refilled series would keep the bar count and next boundary of the old one, which ticks go by.
     */
    @Override
    public void load(String symbol, TimeScale scale) {
        dataset = null;
        super.load(symbol, scale);
    }

    @Override
    protected void fetchChartData(String symbol, int period, int limit) {
        resultCount = dataset.getTimes().size();
        activity.runOnUiThread(this::notifyChartUpdate);
    }

    @Override
    public void onTick(String symbol, long time, double bid, double ask) {
        activity.runOnUiThread(() -> tick(symbol, time, bid));
    }

    /** Applies a bid of the loaded symbol to its series; on the UI thread. */
    void tick(String symbol, long time, double bid) {
        if (dataset != null && symbol.equals(this.symbol)) {
            setLastValue(bid);
            dataset.onTick(new Date(time), bid);
            notifyChartUpdate();
        }
    }

    TimeSeries series() {
        return dataset;
    }

    double last() {
        return lastValue;
    }

    List<Integer> subViews() {
        return viewIds;
    }
}
