package f.n.a.series;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a minutely time series - ie., candlestick data that is split by minute.
 */
public class MinuteSeries extends TimeSeries {

    /**
     * One Calendar, in the default time zone, is reused by both methods, so each call overwrites
     * the previous call's state.
     */
    private Calendar calendar;

    public MinuteSeries () {
        super();
        calendar = Calendar.getInstance();
    }

    /**
     * Floors the data to the correct period.  For example, when using minute data, this will floor to the minute.
     *
     * @param dt the date to floor
     * @return the start of the period containing {@code dt}
     */
    @Override
    public Date floorToPeriod(final Date dt) {
        // Example: 10:42:37.250 floors to 10:42:00.000.
        calendar.setTime(dt);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns the next period start time.  For example, when using minute data, this will return the next minute.
     *
     * @param lastPeriod a date within the current period
     * @return the start of the following period
     */
    @Override
    public Date nextPeriodStart(final Date lastPeriod) {
        calendar.setTime(lastPeriod);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // Example: 10:42:37 gives 10:43:00; add rolls over hours and days, so 23:59:10 gives
        // 00:00:00 of the next day.
        calendar.add(Calendar.MINUTE, 1);
        return calendar.getTime();
    }

    @Override
    public int getPeriod() {
        // Period length in seconds.
        return 60;
    }
}
