package com.lannevio.chart.library;

/**
 * The indicators a chart computes from its bars, with their default parameters: on the main chart MA
 * (periods), EMA (periods) and BOLL (period, width in standard deviations); on a sub chart MACD (fast,
 * slow, signal), RSI (periods) and KDJ (period, K smoothing, D smoothing).
 */
public enum Indicator {
    MA(5, 10, 20), EMA(12, 26), BOLL(20, 2), MACD(12, 26, 9), RSI(6, 12, 24), KDJ(9, 3, 3);

    private final double[] defaults;

    Indicator(double... defaults) {
        this.defaults = defaults;
    }

    double[] params(double[] given) {
        return given == null || given.length == 0 ? defaults : given;
    }
}
