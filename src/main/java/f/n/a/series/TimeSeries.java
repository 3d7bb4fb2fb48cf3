/*
 * Keeps OHLC candles in five parallel lists and turns price ticks into candles. appendBar adds one
 * bar to every list and asks the subclass, through nextPeriodStart, where the following bar
 * begins; onTick either updates the latest bar or adds bars up to the tick's period. After each
 * change it calls appendLast, which, like refresh and removeLast, only forwards the call to every
 * observer; dependent series read the closes through getValues.
 */
package f.n.a.series;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base class for all time-based data series.
 */
public abstract class TimeSeries extends SeriesNode {

    private String name;

    /**
     * Index i of each list describes the same bar when the lists are filled through appendBar.
     */
    private ArrayList<java.util.Date> times;
    private ArrayList<Double> opens;
    private ArrayList<Double> highs;
    private ArrayList<Double> lows;
    private ArrayList<Double> closes;

    private int bucketSize;

    /**
     * count is the number of appendBar calls, so count-1 indexes the latest bar; nextBoundary is
     * the start of the period after the latest bar.
     */
    private int count = 0;
    private Date nextBoundary;

    public TimeSeries () {
        super();
        times = new ArrayList<>();
        opens = new ArrayList<>();
        highs = new ArrayList<>();
        lows = new ArrayList<>();
        closes = new ArrayList<>();
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ArrayList<Double> getValues () {
        return closes;
    }

    protected void refresh () {
        for (SeriesNode observer: getObservers()) {
            observer.refresh();
        }
    }

    protected void appendLast () {
        for (SeriesNode observer: getObservers()) {
            observer.appendLast();
        }
    }

    protected void removeLast () {
        for (SeriesNode observer: getObservers()) {
            observer.removeLast();
        }
    }

    public ArrayList<Double> getCloses() {
        return closes;
    }

    public int getBucketSize() {
        return bucketSize;
    }

    public ArrayList<Double> getHighs() {
        return highs;
    }

    public ArrayList<Double> getLows() {
        return lows;
    }

    public ArrayList<Double> getOpens() {
        return opens;
    }

    public ArrayList<Date> getTimes() {
        return times;
    }

    public void onTick(final Date timestamp, final double last) {
        // If the timestamp is greater than the next boundary, we need to create a new candle
        if (timestamp.after(nextBoundary)) {
            // Adds one flat bar per boundary up to the tick's own period, each with open, high,
            // low and close equal to last. With minute periods, a latest bar at 10:00 and a tick
            // at 10:03:30 add bars at 10:01, 10:02 and 10:03.
            do {
                appendBar(nextBoundary, last, last, last, last);
                appendLast();
            } while (timestamp.after(nextBoundary));
        } else { // Otherwise, we need to just update the close and high/low
            if (last > highs.get(count-1)) {
                highs.set(count-1, last);
            }
            if (last < lows.get(count-1)) {
                lows.set(count-1, last);
            }
            // The close is always replaced, while high and low change only when the tick goes
            // beyond them.
            closes.set(count-1, last);
            // Now notify the observers of the updated last value
            appendLast();
        }

    }

    /**
     * Setters replace whole lists but leave count and nextBoundary unchanged.
     */
    public void setHighs(final ArrayList<Double> highs) {
        this.highs = highs;
    }

    public void setLows(final ArrayList<Double> lows) {
        this.lows = lows;
    }

    public void setOpens(final ArrayList<Double> opens) {
        this.opens = opens;
    }

    public void setTimes(final ArrayList<Date> times) {
        this.times = times;
    }

    public void appendBar(final Date timestamp, final double o, final double h, final double l, final double c) {
        count++;
        times.add(timestamp);
        opens.add(o);
        highs.add(h);
        lows.add(l);
        closes.add(c);
        nextBoundary = nextPeriodStart(timestamp);
    }

    public void setBucketSize(final int bucketSize) {
        this.bucketSize = bucketSize;
    }

    public void setCloses(final ArrayList<Double> closes) {
        this.closes = closes;
    }

    public abstract Date floorToPeriod(final Date source);

    public abstract Date nextPeriodStart(final Date lastCall);

    public abstract int getPeriod();

}
