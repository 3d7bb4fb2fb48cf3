package com.lannevio.chart.library;

/**
 * What a chart loader reports, on the UI thread.
 */
public interface ChartCallback {
    /** A series was loaded, or a tick changed it. */
    void onDataUpdated();

    void onLoadFailed();

    void onSymbolsLoaded(String[] symbols);
}
