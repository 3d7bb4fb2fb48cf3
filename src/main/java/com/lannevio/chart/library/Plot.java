package com.lannevio.chart.library;

/** The chart's mode: bars with indicators, or the time-share line of the closes. */
public enum Plot {
    KLine, TimeShare
}
