package chart.feed.data.model;

/**
 * A price of a chart symbol: bid and ask as the quote gives them, time in epoch seconds.
 */
public class ChartPriceTick {
    private final String code;
    private final String bid;
    private final String ask;
    private final long time;

    public ChartPriceTick(String code, String bid, String ask, long time) {
        this.code = code;
        this.bid = bid;
        this.ask = ask;
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }

    public long getTime() {
        return time;
    }
}
