// Stand-in for MPAndroidChart v3.1.0 (not served here). The range (custom minimum and maximum, or
// the data's) is kept and used by the stand-in charts; grid, axis line, label count, granularity
// and the value formatter are accepted but not drawn, since the stand-in draws no axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean customMin;
    private boolean customMax;
    private float axisMinimum;
    private float axisMaximum;

    public void setDrawGridLines(boolean enabled) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setGridColor(int color) { }
    public void setGridLineWidth(float width) { }
    public void setLabelCount(int count) { }
    public void setLabelCount(int count, boolean force) { }
    public void setGranularity(float granularity) { }
    public void setGranularityEnabled(boolean enabled) { }
    public void setValueFormatter(ValueFormatter f) { }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    /** Takes the data's range for the bounds that were not set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) {
            axisMinimum = dataMin;
        }
        if (!customMax) {
            axisMaximum = dataMax;
        }
    }

    public float getAxisMinimum() { return axisMinimum; }
    public float getAxisMaximum() { return axisMaximum; }
}
