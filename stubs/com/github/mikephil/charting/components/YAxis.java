package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for the chart library's YAxis (com.github.mikephil.charting), which no registry here
 * serves; written for this project from its callers. A value axis on the left or right side of the
 * chart, with an optional line at zero.
 */
public class YAxis extends AxisBase {
    /** The side of the chart an axis stands on, and that a data set is drawn against. */
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency side;
    private boolean drawZeroLine = false;
    private int zeroLineColor = Color.GRAY;
    private float zeroLineWidth = 1f;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public float getZeroLineWidth() {
        return zeroLineWidth;
    }

    /** Width in dp. */
    public void setZeroLineWidth(float width) {
        zeroLineWidth = width;
    }
}
