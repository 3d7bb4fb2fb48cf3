// Stand-in for MPAndroidChart v3.1.0 (not served here): the chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
