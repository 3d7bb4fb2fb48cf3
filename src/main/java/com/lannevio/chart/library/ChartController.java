package com.lannevio.chart.library;

import android.app.Activity;
import android.util.Log;

import chart.feed.data.model.ChartPriceTick;

import f.n.a.series.TimeSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives a main {@link MfChartView} and its sub charts: loads a symbol's series at a time scale from
 * the chart feed, computes the indicators set on each chart, follows live ticks and reports to its
 * {@link ChartControllerListener}. Built by {@link ChartControllerBuilder}; used on the UI thread.
 */
public class ChartController implements ChartCallback {
    private final Activity activity;
    private final MfChartView view;
    private final ChartControllerListener listener;
    private final ChartLoader loader;
    private final boolean debug;
    /** Indicators by chart view id. */
    private final Map<Integer, List<Study>> studies = new LinkedHashMap<>();
    private TimeSeries series;
    private boolean loading;
    private ChartType chartType;
    private Plot plot = Plot.KLine;

    ChartController(Activity activity, MfChartView view, ChartControllerListener listener, String hosts, int port,
                    ChartType chartType, boolean debug) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        this.chartType = chartType;
        this.debug = debug;
        loader = new ChartLoader(activity, view.getId(), hosts, port, chartType);
        loader.setCallback(this);
        view.setOnSelectListener(this::select);
        studies.put(view.getId(), new ArrayList<>());
    }

    /** Loads symbol's bars at scale; without a symbol, asks the feed for its symbols instead. */
    public void changeSeries(String symbol, TimeScale scale) {
        if (symbol == null) {
            loader.loadSymbolList();
            return;
        }
        loading = true;
        loader.load(symbol, scale);
    }

    public boolean isSeriesLoaded() {
        return loader.hasData();
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
        loader.setMode(plot.ordinal());
        redraw();
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
        redraw();
    }

    public void setMainIndicator(String name, Indicator indicator, double[] params, int[] colors) {
        addStudy(view.getId(), new Study(name, indicator, params, colors));
    }

    /** Joins a sub chart to the main one: it shows the same bars and its own indicators. */
    public void addSubChart(MfChartView sub) {
        loader.registerView(sub);
        sub.setOnSelectListener(this::select);
    }

    /** Sets an indicator on a sub chart that {@link #addSubChart} joined. */
    public void setSubIndicator(int viewId, String name, Indicator indicator, double[] params, int[] colors) {
        addStudy(viewId, new Study(name, indicator, params, colors));
    }

    public void clearIndicators(int viewId) {
        studies.remove(viewId);
        if (viewId == view.getId()) {
            studies.put(viewId, new ArrayList<>());
        }
        redraw();
    }

    /** A price of the loaded symbol from elsewhere than the feed's stream. */
    public void updateTick(ChartPriceTick tick) {
        loader.tick(tick.getCode(), tick.getTime() * 1000L, Double.parseDouble(tick.getBid()));
    }

    @Override
    public void onDataUpdated() {
        TimeSeries loaded = loader.series();
        if (loaded != series) {
            series = loaded;
            studies.values().forEach(list -> list.forEach(s -> s.attach(series)));
        }
        redraw();
        if (loading) {
            loading = false;
            log("loaded " + series.getName() + ", " + series.getTimes().size() + " bars");
            listener.onChangeSeriesComplete();
            if (line()) {
                listener.onStartDrawLineComplete();
            }
        }
        listener.onUpdateChartsComplete(valuesAt(view.getSelected()));
    }

    @Override
    public void onLoadFailed() {
        loading = false;
        log("load failed");
        listener.onChangeSeriesFail();
    }

    @Override
    public void onSymbolsLoaded(String[] symbols) {
        listener.onGetAvailableSymbolsComplete(symbols);
    }

    private void addStudy(int viewId, Study study) {
        if (series != null) {
            study.attach(series);
        }
        studies.computeIfAbsent(viewId, id -> new ArrayList<>()).add(study);
        redraw();
        listener.onUpdateChartsComplete(valuesAt(view.getSelected()));
    }

    private boolean line() {
        return chartType == ChartType.Line || plot == Plot.TimeShare;
    }

    private void redraw() {
        // The time share is the line alone.
        view.show(series, true, line(), loader.last(), plot == Plot.TimeShare ? new ArrayList<>() : studies.get(view.getId()));
        for (int id : loader.subViews()) {
            MfChartView sub = activity.findViewById(id);
            List<Study> list = studies.get(id);
            sub.show(series, false, false, Double.NaN, list == null ? new ArrayList<>() : list);
        }
    }

    private void select(int index) {
        view.setSelected(index);
        for (int id : loader.subViews()) {
            MfChartView sub = activity.findViewById(id);
            sub.setSelected(index);
        }
        HashMap<Integer, HashMap<String, Double[]>> values = valuesAt(index);
        listener.onDataSeriesSelected(values);
        listener.onUpdateChartsComplete(values);
    }

    /** The bar's OHLC and every indicator's values at index (the last bar for -1), by chart view id. */
    HashMap<Integer, HashMap<String, Double[]>> valuesAt(int index) {
        if (series == null || series.getCloses().isEmpty()) {
            return null;
        }
        int i = index < 0 || index >= series.getCloses().size() ? series.getCloses().size() - 1 : index;
        HashMap<Integer, HashMap<String, Double[]>> map = new HashMap<>();
        HashMap<String, Double[]> main = new HashMap<>();
        main.put("OHLC", new Double[]{series.getOpens().get(i), series.getHighs().get(i), series.getLows().get(i),
            series.getCloses().get(i)});
        map.put(view.getId(), main);
        studies.forEach((id, list) -> list.forEach(s -> map.computeIfAbsent(id, k -> new HashMap<>()).put(s.name, s.valuesAt(i))));
        return map;
    }

    private void log(String text) {
        if (debug) {
            Log.d("MfChart", text);
        }
    }
}
