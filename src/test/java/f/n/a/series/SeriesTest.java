/*
 * Checks through two small subclasses that DerivedSeries and PairedSeries rebuild from their
 * sources, and that MinuteSeries fills skipped minutes when a tick arrives late. Copy and
 * Difference only record their values in lists, so the tests can read exactly what the base
 * classes fed them.
 */
package f.n.a.series;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class SeriesTest {

    /** Mirrors its source's values, as an indicator derived from closes does. */
    static class Copy extends DerivedSeries {
        final ArrayList<Double> values = new ArrayList<>();
        @Override protected void addValue(Double value) { values.add(value); }
        /**
         * The value argument is ignored and the last element is removed, so this stays correct
         * only while removals come in reverse order of addition.
         */
        @Override protected void removeValue(Double value) { values.remove(values.size() - 1); }
        @Override protected void clear() { values.clear(); }
        @Override public String getName() { return "copy"; }
        @Override public ArrayList<Double> getValues() { return values; }
    }

    /** The difference of two series, as a signal line is. */
    static class Difference extends PairedSeries {
        final ArrayList<Double> values = new ArrayList<>();
        Difference(SeriesNode first, SeriesNode second) { super(first, second); }
        @Override protected void addPoint(Double bar, Double signal) { values.add(bar - signal); }
        @Override protected void removePoint(Double bar, Double signal) { values.remove(values.size() - 1); }
        @Override protected void clear() { values.clear(); }
        @Override public String getName() { return "difference"; }
        @Override public ArrayList<Double> getValues() { return values; }
    }

    private static MinuteSeries bars(double... closes) {
        MinuteSeries series = new MinuteSeries();
        long t = 1_700_000_000_000L;
        for (double c : closes) {
            series.appendBar(new Date(t), c, c, c, c);
            t += 60_000L;
        }
        return series;
    }

    @Test
    public void derivedAndPairedSeriesRebuildFromTheirSources() {
        MinuteSeries source = bars(1, 2, 3);
        Copy copy = new Copy();
        copy.setSource(source);
        // Setting the source fills the copy from the bars that already exist.
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), copy.getValues());

        Difference difference = new Difference(source, copy);
        source.refresh();
        assertEquals(Arrays.asList(0.0, 0.0, 0.0), difference.getValues());
        // A refresh rebuilds rather than appends, so a second refresh still leaves three values,
        // not six.
        source.refresh();
        assertEquals(3, difference.getValues().size());
    }

    @Test
    public void aTickPastSeveralBoundariesAppendsFlatBarsForObservers() {
        MinuteSeries source = new MinuteSeries();
        // The start is floored to its minute, so the tick offsets below count from a bar boundary.
        Date start = source.floorToPeriod(new Date(1_700_000_000_000L));
        source.appendBar(start, 5, 5, 5, 5);
        Copy copy = new Copy();
        copy.setSource(source);

        // The tick at 3 min 20 s after the start crosses three minute boundaries. The minute at +3
        // gets the tick, and the minutes at +1 and +2 are filled with flat bars at the tick's
        // price, 7, not at the previous close, 5.
        source.onTick(new Date(start.getTime() + 3 * 60_000L + 20_000L), 7);
        assertEquals(Arrays.asList(5.0, 7.0, 7.0, 7.0), source.getCloses());
        assertEquals(source.getCloses(), copy.getValues());

        // A tick 20 s later falls in the same minute, so it updates that bar's close and high to 9
        // instead of appending a bar.
        source.onTick(new Date(start.getTime() + 3 * 60_000L + 40_000L), 9);
        assertEquals(Arrays.asList(5.0, 7.0, 7.0, 9.0), source.getCloses());
        assertEquals(9.0, source.getHighs().get(3), 0);
    }
}
