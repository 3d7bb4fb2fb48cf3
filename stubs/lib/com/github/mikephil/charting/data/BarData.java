// Stand-in for MPAndroidChart v3.1.0 (not served here). The app's k()/l() are getYMax()/getYMin().
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> dataSets) { super(dataSets); }
}
