/*
 * Renders whatever show last handed over: the series, the mode flags, the last price and the
 * studies, followed by a redraw request. onDraw then picks how many bars fit and scales their
 * prices to the height. It draws the grid, the candles or the time-share line, the indicator lines
 * and the cursors. Each draw records the first shown bar and the bar width, so bar positions and
 * touch selection follow the latest drawing. A touch goes to the select listener when one is set;
 * otherwise the view selects the bar itself.
 */
package com.lannevio.chart.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import f.n.a.series.TimeSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A chart of the last bars of a series that fit its width: candles, or the line of the closes (time
 * share, filled below, with the average of the closes shown), the indicator lines set on it, a price grid and
 * the last price. A sub chart draws its indicators only. Touching selects a bar.
 */
public class MfChartView extends View {
    interface OnSelectListener {
        void onSelect(int index);
    }

    /**
     * ARGB colours, package-private so ChartControllerBuilder can write them before building.
     */
    int riseColor = 0xFF00A275;
    int fallColor = 0xFFF0344A;
    int gridColor = 0xFFE8E8E8;
    int textColor = 0xFF777777;
    int cursorColor = 0xFFDE002E;
    /**
     * Read by drawTimeShare: index 0 is the close line, 1 the running average, 2 the translucent
     * fill.
     */
    int[] lineColors = {0xFF005AC9, 0xFF2C5A94, 0x332C5A94};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private TimeSeries series;
    /**
     * False on a sub chart, which then has no bars, no price range and no last-price line; only
     * its studies set the scale.
     */
    private boolean price = true;
    private boolean line;
    /**
     * NaN hides the last-price line.
     */
    private double last = Double.NaN;
    private List<Study> studies = new ArrayList<>();
    /**
     * -1 means no selection and no cursor.
     */
    private int selected = -1;
    private OnSelectListener onSelectListener;
    /** Of the last drawing: first bar shown and the width of a bar. */
    private int start;
    /**
     * Starts at 1 so a touch before the first drawing does not divide by zero.
     */
    private float step = 1;

    public MfChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(9 * density);
    }

    void show(TimeSeries series, boolean price, boolean line, double last, List<Study> studies) {
        this.series = series;
        this.price = price;
        this.line = line;
        this.last = last;
        this.studies = studies;
        invalidate();
    }

    void setSelected(int index) {
        selected = index;
        invalidate();
    }

    int getSelected() {
        return selected;
    }

    void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        int n = series == null ? 0 : series.getCloses().size();
        if (n == 0 || w <= 0 || h <= 0) {
            return;
        }
        // One bar per 6 dp of width, at least one and at most n. For example, 360 px at density 2
        // fits 60 bars; with 100 bars, start is 40 and step is 6 px.
        int count = Math.min(n, Math.max(1, (int) (w / (6 * density))));
        start = n - count;
        step = w / count;

        double hi = Double.NEGATIVE_INFINITY, lo = Double.POSITIVE_INFINITY;
        // Runs only when price is set, so a sub chart's hi and lo come from the studies alone.
        for (int i = start; i < n && price; i++) {
            hi = Math.max(hi, line ? series.getCloses().get(i) : series.getHighs().get(i));
            lo = Math.min(lo, line ? series.getCloses().get(i) : series.getLows().get(i));
        }
        for (Study s : studies) {
            for (int k = 0; k < s.lines.size(); k++) {
                List<Double> values = s.lines.get(k);
                for (int i = start; i < Math.min(n, values.size()); i++) {
                    double v = values.get(i);
                    if (!Double.isNaN(v)) {
                        // Histogram bars grow from zero, so the range must include zero.
                        hi = Math.max(hi, s.histogram(k) ? Math.max(v, 0) : v);
                        lo = Math.min(lo, s.histogram(k) ? Math.min(v, 0) : v);
                    }
                }
            }
        }
        // Still inverted when no bar or study value was counted, so nothing is drawn.
        if (hi < lo) {
            return;
        }
        // A flat range would divide by zero in the scale, so it is widened by 1 each way.
        if (hi - lo < 1e-9) {
            hi += 1;
            lo -= 1;
        }
        float top = 4 * density, bottom = h - 4 * density;
        final double high = hi, range = hi - lo;
        // Maps a price to a pixel row, with hi at the top and lo at the bottom, inside a 4 dp
        // margin.
        Scale y = v -> (float) (top + (high - v) / range * (bottom - top));

        paint.setStrokeWidth(1);
        // Four lines split the height into thirds, each labelled with its price to five
        // significant digits. The top label sits below its line to stay inside the view.
        for (int g = 0; g <= 3; g++) {
            float gy = top + g * (bottom - top) / 3;
            paint.setColor(gridColor);
            canvas.drawLine(0, gy, w, gy, paint);
            paint.setColor(textColor);
            canvas.drawText(String.format(Locale.US, "%.5g", hi - g * range / 3), 2, g == 0 ? gy + paint.getTextSize() : gy - 2, paint);
        }

        if (price && line) {
            drawTimeShare(canvas, n, y, bottom);
        } else if (price) {
            for (int i = start; i < n; i++) {
                double o = series.getOpens().get(i), c = series.getCloses().get(i);
                float x = x(i);
                paint.setColor(c >= o ? riseColor : fallColor);
                canvas.drawLine(x, y.at(series.getHighs().get(i)), x, y.at(series.getLows().get(i)), paint);
                float a = y.at(Math.max(o, c)), b = y.at(Math.min(o, c));
                // The body is at least 1 px tall, so a bar whose open equals its close still
                // shows; it is 70% of the step wide.
                canvas.drawRect(x - step * 0.35f, a, x + step * 0.35f, Math.max(b, a + 1), paint);
            }
        }

        for (Study s : studies) {
            for (int k = 0; k < s.lines.size(); k++) {
                List<Double> values = s.lines.get(k);
                // Colours wrap around when a study has more lines than colours.
                int color = s.colors[k % s.colors.length];
                for (int i = start; i < Math.min(n, values.size()); i++) {
                    double v = values.get(i);
                    if (s.histogram(k)) {
                        paint.setColor(v >= 0 ? riseColor : fallColor);
                        canvas.drawRect(x(i) - step * 0.3f, y.at(Math.max(v, 0)), x(i) + step * 0.3f, y.at(Math.min(v, 0)), paint);
                    } else if (i > start && !Double.isNaN(v) && !Double.isNaN(values.get(i - 1))) {
                        paint.setColor(color);
                        canvas.drawLine(x(i - 1), y.at(values.get(i - 1)), x(i), y.at(v), paint);
                    }
                }
            }
        }

        paint.setColor(cursorColor);
        // Drawn only when the last price falls inside the scaled range.
        if (price && !Double.isNaN(last) && last >= lo && last <= hi) {
            canvas.drawLine(0, y.at(last), w, y.at(last), paint);
            canvas.drawText(String.format(Locale.US, "%.5g", last), w - paint.measureText("0000000"), y.at(last) - 2, paint);
        }
        // A cursor appears only for a shown bar; -1 and bars scrolled off are skipped.
        if (selected >= start && selected < n) {
            canvas.drawLine(x(selected), 0, x(selected), h, paint);
        }
    }

    /**
     * The running average covers only the shown closes, counted from start. For example, closes
     * 10, 12, 14 give averages 10, 11, 12. The stroked close path is then closed along the bottom
     * and filled.
     */
    private void drawTimeShare(Canvas canvas, int n, Scale y, float bottom) {
        Path path = new Path();
        double sum = 0;
        float avgBefore = 0;
        for (int i = start; i < n; i++) {
            double c = series.getCloses().get(i);
            sum += c;
            float avg = y.at(sum / (i - start + 1));
            if (i == start) {
                path.moveTo(x(i), y.at(c));
            } else {
                path.lineTo(x(i), y.at(c));
                paint.setColor(lineColors[1]);
                canvas.drawLine(x(i - 1), avgBefore, x(i), avg, paint);
            }
            avgBefore = avg;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColors[0]);
        canvas.drawPath(path, paint);
        path.lineTo(x(n - 1), bottom);
        path.lineTo(x(start), bottom);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColors[2]);
        canvas.drawPath(path, paint);
    }

    private float x(int index) {
        // Centre of the bar's slot. For example, with start 70 and step 12, bar 72 sits at 30 px.
        return (index - start + 0.5f) * step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (series == null || series.getCloses().isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        // Lifting or cancelling clears the selection with -1. Otherwise the finger's x picks a
        // bar, clamped to the shown ones.
        int index = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1
            : Math.min(series.getCloses().size() - 1, Math.max(start, start + (int) (event.getX() / step)));
        if (onSelectListener != null) {
            onSelectListener.onSelect(index);
        } else {
            setSelected(index);
        }
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * Lets the price-to-pixel lambda be passed to drawTimeShare.
     */
    private interface Scale {
        float at(double value);
    }
}
