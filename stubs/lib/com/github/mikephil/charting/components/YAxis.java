// Stand-in for MPAndroidChart v3.1.0 (not served here). Imported obfuscated as f.i.c.a.e.k_2
// (b_2 = YAxisLabelPosition).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public void setPosition(YAxisLabelPosition pos) { }
}
