package com.lannevio.chart.library;

import java.util.HashMap;

/**
 * What a {@link ChartController} reports, on the UI thread. The maps are keyed by chart view id, then
 * by series name ("OHLC" for the bar's open, high, low and close, else an indicator's name with its
 * lines' values) and hold the values at the selected bar, or at the last one.
 */
public interface ChartControllerListener {
    void onChangeSeriesComplete();

    void onChangeSeriesFail();

    /** The feed's symbols, after a series was asked for without one. */
    void onGetAvailableSymbolsComplete(String[] symbols);

    /** After each change of the series, the indicators or the selection; null while nothing is loaded. */
    default void onUpdateChartsComplete(HashMap<Integer, HashMap<String, Double[]>> selectedDataSeries) {
    }

    /** After a series was loaded that is drawn as a line. */
    default void onStartDrawLineComplete() {
    }

    /** When a bar is touched. */
    default void onDataSeriesSelected(HashMap<Integer, HashMap<String, Double[]>> map) {
    }
}
