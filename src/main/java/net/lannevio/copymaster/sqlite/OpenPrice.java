/*
 * Carries one symbol's price bar (high, low, open, close and open and close timestamps), with Gson
 * mapping each field to a capitalized JSON key, and derives a percentage move from the stored
 * close. setHighLow accepts double extremes from a caller and turns sentinel values into -1.
 */
package net.lannevio.copymaster.sqlite;

import com.google.gson.annotations.SerializedName;

public class OpenPrice {

    @SerializedName("Symbol")
    private String symbol;
    @SerializedName("High")
    private float high;
    @SerializedName("Low")
    private float low;
    @SerializedName("Open")
    private float open;
    @SerializedName("Close")
    private float close;
    @SerializedName("OpenTimestamp")
    private long openTimestamp;
    @SerializedName("CloseTimestamp")
    private long closeTimestamp;

    public OpenPrice(String symbol, float high, float low, float open, float close, long openTimestamp, long closeTimestamp) {
        this.symbol = symbol;
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
        this.openTimestamp = openTimestamp;
        this.closeTimestamp = closeTimestamp;
    }

    /**
     * Returns the percent change from close to currentPrice: close 100 with current 105 gives (5 ×
     * 100) / 100 = 5.0, and current 95 gives -5.0. A close of 0 returns 0 instead of dividing by
     * zero.
     */
    public float calChangePrice(float currentPrice){
        if (close == 0)
            return 0;
        else
            return ((currentPrice - close) * 100) / close;
    }


    public float getClose() {
        return close;
    }

    public long getCloseTimestamp() {
        return closeTimestamp;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    /**
     * Narrows each double to float, except that a high exactly equal to Double.MIN_VALUE or a low
     * exactly equal to Double.MAX_VALUE is stored as -1; high 12.5 with low Double.MAX_VALUE
     * leaves high 12.5f and low -1.
     */
    public void setHighLow(double high, double low) {
        if (high != Double.MIN_VALUE)
            this.high = (float) high;
        else
            this.high = -1;

        if (low != Double.MAX_VALUE)
            this.low = (float) low;
        else
            this.low = -1;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Leaves every number at 0 and symbol null, so calChangePrice returns 0 until close is set.
     */
    public OpenPrice() {
    }
}
