// Stand-in for MPAndroidChart v3.1.0 (not served here): the data sets of a chart and their range.
// With no entries the minimum is Float.MAX_VALUE and the maximum -Float.MAX_VALUE, as in the library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) { this.dataSets = new ArrayList<>(dataSets); }
    public List<T> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int n = 0;
        for (T set : dataSets) {
            n += set.getEntryCount();
        }
        return n;
    }

    /** The least (min) or greatest x or y over all entries. */
    private float extreme(boolean x, boolean min) {
        float v = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float f = x ? e.getX() : e.getY();
                v = min ? Math.min(v, f) : Math.max(v, f);
            }
        }
        return v;
    }

    public float getYMin() { return extreme(false, true); }
    public float getYMax() { return extreme(false, false); }
    public float getXMin() { return extreme(true, true); }
    public float getXMax() { return extreme(true, false); }
}
