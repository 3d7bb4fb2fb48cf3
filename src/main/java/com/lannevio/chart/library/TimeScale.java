package com.lannevio.chart.library;

/** The length of a bar; the order is kept where a scale travels as its ordinal. */
public enum TimeScale {
    Minute(1), FiveMinute(5), FifteenMinute(15), ThirtyMinute(30), Hourly(60), FourHour(240),
    Daily(1440), Weekly(10080), Monthly(43200);

    private final int minutes;

    TimeScale(int minutes) {
        this.minutes = minutes;
    }

    /** Minutes per bar, as the feed takes them. */
    public int getIntValue() {
        return minutes;
    }
}
