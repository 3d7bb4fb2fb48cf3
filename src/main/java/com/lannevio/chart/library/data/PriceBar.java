package com.lannevio.chart.library.data;

import java.util.Date;

/**
 * Represents a price bar data structure.
 */
public class PriceBar {
    /**
     * Holds the creation time unless a constructor supplies one. There is no setter, so it changes
     * only through the Date object that getTime() returns.
     */
    private Date time = new Date();

    /**
     * Stores the opening price of this candle bar.
     */
    private double open;

    /**
     * Stores the highest price of this candle bar.
     */
    private double high;

    /**
     * Stores the lowest price of this candle bar.
     */
    private double low;

    /**
     * Stores the closing price of this candle bar.
     */
    private double close;

    /**
     * Stores the amount of shares (or similar) transacted during this period.
     */
    private long volume;

    /**
     * Stores the total sum of traded value during this period.
     */
    private double turnover;

    /**
     * Sets the closing price of this candle bar.
     *
     * @param close The closing price of this candle bar.
     */
    public void setClose(final double close) {
        this.close = close;
    }

    /**
     * Sets the high price of this candle bar.
     *
     * @param high The high price of this candle bar.
     */
    public void setHigh(final double high) {
        this.high = high;
    }

    /**
     * Sets the low price of this candle bar.
     *
     * @param low The low price of this candle bar.
     */
    public void setLow(final double low) {
        this.low = low;
    }

    /**
     * Creates a bar with the current time and the given values.
     */
    public PriceBar(final double open, final double high, final double low, final double close, final long volume) {
        // Turnover stays 0 for this constructor and the next one; only the seven-argument
        // constructor or setTurnover sets it.
        this.open = open;
        // No ordering between open, high, low and close is checked here or in the setters, so a
        // bar can hold a high below its low.
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    /**
     * Creates a bar with the given time and values.
     */
    public PriceBar(final Date time, final double open, final double high, final double low, final double close, final long volume) {
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    /**
     * Creates a bar with the given time, values and turnover.
     */
    public PriceBar(final Date time, final double open, final double high, final double low, final double close, final long volume, final double turnover) {
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.turnover = turnover;
    }

    /**
     * Returns the close price of this bar.
     *
     * @return The close value
     */
    public double getClose() {
        return close;
    }

    public Date getTime() {
        // Returns the stored Date itself, so changing it changes this bar's time.
        return time;
    }

    /**
     * Returns the high price of this bar.
     *
     * @return The high value
     */
    public double getHigh() {
        return high;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    /**
     * Returns the open price of this bar.
     *
     * @return The open value
     */
    public double getOpen() {
        return open;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public double getTurnover() {
        return turnover;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public double getLow() {
        return low;
    }

    /**
     * Returns the volume of this bar.
     *
     * @return The volume value
     */
    public long getVolume() {
        return volume;
    }
}
