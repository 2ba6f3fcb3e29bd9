/*
 * Mimics the chart library's LineChart as a plain View, whereas the library's class extends
 * BarLineChartBase and hands drawing to separate renderer and viewport classes. Here onDraw lays
 * out and paints everything with one shared Paint, and there is no tap highlighting, animation or
 * zoom.
 */
package com.github.mikephil.charting.charts;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the chart library's LineChart (com.github.mikephil.charting), which no registry here
 * serves; written for this project from its callers. A View that draws its data sets as lines
 * against a left or right value axis, over a window of the x range that moveViewToX places and
 * setVisibleXRangeMaximum bounds, with axis labels, grid, legend and, under it, the description. It
 * takes no gestures.
 */
public class LineChart extends View {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final AxisBase xAxis = new AxisBase();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private final float dp;
    private LineData data;
    private boolean touchEnabled = true;
    private boolean drawBorders;
    private float visibleXRange = Float.MAX_VALUE;
    private float viewX = -Float.MAX_VALUE;
    private float lowX;
    private float spanX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Lets every axis limit that is not set follow the data again, and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
            axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
            xAxis.calculate(data.getXMin(), data.getXMax());
        }
        invalidate();
    }

    /** Widest x span shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    /** Puts the left edge of the shown window at x, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    private float getLowestVisibleX() {
        float span = Math.min(visibleXRange, xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        return Math.max(xAxis.getAxisMinimum(), Math.min(viewX, xAxis.getAxisMaximum() - span));
    }

    private float getHighestVisibleX() {
        return Math.min(xAxis.getAxisMaximum(), getLowestVisibleX() + visibleXRange);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 4 * dp;
        content.set(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        // The legend's line and, under it, the description's line, each when shown.
        float legendLine = legend.isEnabled() ? legend.getTextSize() * dp + pad : 0;
        float descriptionLine = description.isEnabled() ? description.getTextSize() * dp + pad : 0;
        content.bottom -= legendLine + descriptionLine;
        if (xAxis.isEnabled()) {
            content.bottom -= xAxis.getTextSize() * dp + pad;
        }
        if (axisLeft.isEnabled()) {
            content.left += labelWidth(axisLeft) + pad;
        }
        if (axisRight.isEnabled()) {
            content.right -= labelWidth(axisRight) + pad;
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        lowX = getLowestVisibleX();
        spanX = getHighestVisibleX() - lowX;
        if (spanX <= 0) {
            spanX = 1;
        }
        drawYAxis(canvas, axisLeft, content.left - pad);
        drawYAxis(canvas, axisRight, content.right + pad);
        drawXAxis(canvas, content.bottom + pad + xAxis.getTextSize() * dp);
        if (data != null) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                drawDataSet(canvas, data.getDataSetByIndex(i));
            }
        }
        float bottom = getHeight() - getPaddingBottom() - pad;
        drawLegend(canvas, content.left, bottom - descriptionLine);
        if (description.isEnabled() && description.getText() != null) {
            textPaint(description).setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - pad, bottom, paint);
        }
        if (drawBorders) {
            canvas.drawRect(content, strokePaint(Color.BLACK, 1f));
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float textX) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (count - 1);
            float y = toPixelY(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, strokePaint(axis.getGridColor(), 1f));
            }
            textPaint(axis).setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(label(value), textX, y + paint.getTextSize() / 3, paint);
        }
        float zero = toPixelY(axis, 0f);
        if (axis.isDrawZeroLineEnabled() && zero >= content.top && zero <= content.bottom) {
            canvas.drawLine(content.left, zero, content.right, zero,
                    strokePaint(axis.getZeroLineColor(), axis.getZeroLineWidth()));
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom,
                    strokePaint(axis.getAxisLineColor(), axis.getAxisLineWidth()));
        }
    }

    private void drawXAxis(Canvas canvas, float textY) {
        if (!xAxis.isEnabled()) {
            return;
        }
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = lowX + spanX * i / (count - 1);
            float x = toPixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, strokePaint(xAxis.getGridColor(), 1f));
            }
            textPaint(xAxis).setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(value), x, textY, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom,
                    strokePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth()));
        }
    }

    /** Joins the entries from the last one left of the window to the first one right of it. */
    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        int n = set.getEntryCount();
        int first = 0;
        while (first < n - 1 && set.getEntryForIndex(first + 1).getX() < lowX) {
            first++;
        }
        int last = first;
        while (last < n - 1 && set.getEntryForIndex(last).getX() <= lowX + spanX) {
            last++;
        }
        path.reset();
        float k = set.getCubicIntensity();
        for (int i = first; i <= last && n > 0; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(axis, e.getY());
            if (i == first) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, toPixelY(axis, set.getEntryForIndex(i - 1).getY()));
                path.lineTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points reach along the neighbours' chord: a smooth curve through each point.
                Entry before = set.getEntryForIndex(Math.max(i - 2, 0));
                Entry prev = set.getEntryForIndex(i - 1);
                Entry next = set.getEntryForIndex(Math.min(i + 1, n - 1));
                path.cubicTo(
                        toPixelX(prev.getX() + (e.getX() - before.getX()) * k),
                        toPixelY(axis, prev.getY() + (e.getY() - before.getY()) * k),
                        toPixelX(e.getX() - (next.getX() - prev.getX()) * k),
                        toPixelY(axis, e.getY() - (next.getY() - prev.getY()) * k),
                        x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.save();
        canvas.clipRect(content);
        canvas.drawPath(path, strokePaint(set.getColor(), set.getLineWidth()));
        for (int i = first; i <= last && n > 0; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(axis, e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                // Circles here always have a 3dp radius and no hole; the library takes the radius
                // from the data set's circle settings and draws a hole by default.
                canvas.drawCircle(x, y, 3 * dp, paint);
            }
            if (set.isDrawValuesEnabled()) {
                // Values here are drawn with the axis's text colour and size; the library uses the
                // data set's own value text colour and size.
                textPaint(axis).setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(e.getY()), x, y - 4 * dp, paint);
            }
        }
        canvas.restore();
    }

    private void drawLegend(Canvas canvas, float x, float y) {
        if (!legend.isEnabled() || data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            float formY = y - legend.getTextSize() * dp / 3;
            canvas.drawLine(x, formY, x + 16 * dp, formY, strokePaint(set.getColor(), 2f));
            String text = set.getLabel() == null ? "" : set.getLabel();
            textPaint(legend).setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, x + 20 * dp, y, paint);
            x += 32 * dp + paint.measureText(text);
        }
    }

    private float labelWidth(AxisBase axis) {
        textPaint(axis);
        return Math.max(paint.measureText(label(axis.getAxisMinimum())), paint.measureText(label(axis.getAxisMaximum())));
    }

    private static String label(float value) {
        // Labels here are the value rounded to two decimals, with no formatter consulted; the
        // library formats axis and value labels through formatters.
        return String.valueOf(Math.round(value * 100) / 100f);
    }

    private float toPixelX(float x) {
        return content.left + (x - lowX) / spanX * content.width();
    }

    private float toPixelY(AxisBase axis, float y) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return content.bottom - (y - axis.getAxisMinimum()) / (range == 0 ? 1 : range) * content.height();
    }

    private Paint strokePaint(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * dp);
        return paint;
    }

    private Paint textPaint(ComponentBase component) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(component.getTextColor());
        paint.setTextSize(component.getTextSize() * dp);
        return paint;
    }
}
