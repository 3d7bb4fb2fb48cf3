// Stand-in for MPAndroidChart v3.1.0 (not served here). The app imports it obfuscated as
// f.i.c.a.g.l_2, overriding a(Float) = getFormattedValue.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) { return String.valueOf(value); }
}
