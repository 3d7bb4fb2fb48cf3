package feed.quote.api.data;

import f.n.a.series.MinuteSeries;
import f.n.a.series.TimeSeries;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Bars of a fixed number of minutes, aligned in UTC: periods up to a day on multiples of their length
 * since the epoch, a week (10080) from Monday 00:00, a month (43200 or more) from the first of the month.
 */
public class PeriodSeries extends TimeSeries {
    public static final int WEEK = 10080;
    public static final int MONTH = 43200;
    private static final long MINUTE = 60_000L;
    private static final long DAY = 1440 * MINUTE;

    private final int minutes;

    public PeriodSeries(int minutes) {
        this.minutes = minutes;
    }

    /** The series for bars of the given minutes: one minute is f.n.a.series' own MinuteSeries. */
    public static TimeSeries of(int minutes) {
        return minutes == 1 ? new MinuteSeries() : new PeriodSeries(minutes);
    }

    @Override
    public Date floorToPeriod(Date source) {
        long ms = source.getTime();
        if (minutes >= MONTH) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(ms);
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }
        if (minutes == WEEK) {
            // Day 0 of the epoch is a Thursday, three days after a Monday.
            long days = Math.floorDiv(ms, DAY);
            return new Date((days - Math.floorMod(days + 3, 7)) * DAY);
        }
        return new Date(Math.floorDiv(ms, minutes * MINUTE) * minutes * MINUTE);
    }

    @Override
    public Date nextPeriodStart(Date lastCall) {
        Date start = floorToPeriod(lastCall);
        if (minutes >= MONTH) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(start);
            c.add(Calendar.MONTH, 1);
            return c.getTime();
        }
        return new Date(start.getTime() + minutes * MINUTE);
    }

    @Override
    public int getPeriod() {
        return minutes * 60;
    }
}
