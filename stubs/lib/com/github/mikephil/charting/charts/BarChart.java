// Stand-in for MPAndroidChart v3.1.0 (not served here): each bar from the range's bottom (or 0 when
// it lies within the range) to its value, 0.85 x-units wide in its set's colour. Bar shadow, value
// position and fitting are accepted only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setFitBars(boolean enabled) { }

    @Override
    protected void drawData(Canvas canvas, BarData data, float sx, float sy, float yMin) {
        float base = Math.max(0f, yMin) * sy;
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float top = e.getY() * sy;
                canvas.drawRect((e.getX() - 0.425f) * sx, Math.min(base, top), (e.getX() + 0.425f) * sx, Math.max(base, top), paint);
            }
        }
    }
}
