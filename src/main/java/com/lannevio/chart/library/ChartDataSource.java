package com.lannevio.chart.library;

import android.view.View;

/**
 * Where a chart gets its series and ticks from.
 */
public interface ChartDataSource {
    void release();

    void loadSymbolList();

    boolean hasData();

    void load(String symbol, TimeScale scale);

    void setMode(int mode);

    /** A sub chart that draws from this source. */
    void registerView(View view);

    void setLastValue(double lastValue);
}
