package com.lannevio.chart.library;

/** How the bars are drawn. */
public enum ChartType {
    Candle, Line
}
