// Stand-in for MPAndroidChart v3.1.0 (not served here): each line data set as straight segments in
// its colour and width, filled down to the bottom in its fill colour (or drawable) when filled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Unlike the library's LineChart, which draws through a renderer that honours the set's mode,
 * circles and values, this stub draws each non-empty set as straight segments in its colour and
 * width. A filled set gets a fill closed down to the bottom of the visible range, painted from its
 * drawable if it has one, else from its fill colour.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void drawData(Canvas canvas, LineData data, float sx, float sy, float yMin) {
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(e.getX() * sx, e.getY() * sy);
                } else {
                    line.lineTo(e.getX() * sx, e.getY() * sy);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(set.getEntryForIndex(set.getEntryCount() - 1).getX() * sx, yMin * sy);
                fill.lineTo(set.getEntryForIndex(0).getX() * sx, yMin * sy);
                fill.close();
                if (set.getFillDrawable() != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    set.getFillDrawable().setBounds(canvas.getClipBounds());
                    set.getFillDrawable().draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
        }
    }
}
