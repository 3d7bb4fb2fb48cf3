// Stand-in for MPAndroidChart v3.1.0 (com.github.PhilJay:MPAndroidChart, not served by the
// registries here). A plain View that holds its data, axes, description and legend and draws the
// data plainly (no renderer, labels, grid, animation or touch): the no-data text when empty, else
// the subclass's data scaled to the view, within the x range limited by setVisibleXRange*, with
// the extra offsets as margins and an optional border. Touch, drag, zoom, highlight and
// deceleration settings are accepted only. animateY just redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private T data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawBorders;
    private float borderWidth = 1f;
    private float extraLeft;
    private float extraRight;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() { return data; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setBorderWidth(float width) { borderWidth = width; }
    public void setExtraLeftOffset(float offset) { extraLeft = offset; }
    public void setExtraRightOffset(float offset) { extraRight = offset; }
    public void setVisibleXRangeMaximum(float maxXRange) { visibleXRangeMaximum = maxXRange; }
    public void setVisibleXRange(float minXRange, float maxXRange) { visibleXRangeMaximum = maxXRange; }
    public void animateY(int durationMillis) { invalidate(); }

    public void setDrawGridBackground(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleXEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setHighlightPerTapEnabled(boolean enabled) { }
    public void setHighlightPerDragEnabled(boolean enabled) { }
    public void setDragDecelerationEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        float xMin = xAxis.getAxisMinimum();
        float xMax = Math.min(xAxis.getAxisMaximum(), xMin + visibleXRangeMaximum);
        float density = getResources().getDisplayMetrics().density;
        float left = extraLeft * density;
        float width = getWidth() - left - extraRight * density;
        float sx = xMax > xMin ? width / (xMax - xMin) : 0f;
        float yMin = axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum();
        float sy = yMax > yMin ? getHeight() / (yMax - yMin) : 0f;
        canvas.save();
        canvas.clipRect(left, 0, left + width, getHeight());
        canvas.translate(left - xMin * sx, getHeight() + yMin * sy);
        canvas.scale(1f, -1f);
        drawData(canvas, data, sx, sy, yMin);
        canvas.restore();
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }

    /**
     * Draws the data on a canvas whose origin is data (0, 0) with y growing upward: a point (x, y)
     * sits at (x * sx, y * sy). yMin is the bottom of the visible range.
     */
    protected abstract void drawData(Canvas canvas, T data, float sx, float sy, float yMin);
}
