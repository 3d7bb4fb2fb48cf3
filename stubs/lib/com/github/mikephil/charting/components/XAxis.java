// Stand-in for MPAndroidChart v3.1.0 (not served here). Imported obfuscated as f.i.c.a.e.j_2
// (a_2 = XAxisPosition).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public void setPosition(XAxisPosition pos) { }
}
