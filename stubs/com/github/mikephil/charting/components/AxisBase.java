package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for the chart library's AxisBase (com.github.mikephil.charting), which no registry here
 * serves; written for this project from its callers. An axis's range and look. A limit that is set
 * stays until set again; a limit that is not set follows the data at each calculate.
 */
public class AxisBase extends ComponentBase {
    private float minimum;
    private float maximum;
    private boolean customMinimum;
    private boolean customMaximum;
    private int labelCount = 6;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;

    /** Takes the data's extremes for each limit that is not set (0 when there is no data). */
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        if (!customMinimum) {
            minimum = dataMin;
        }
        if (!customMaximum) {
            maximum = dataMax;
        }
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        minimum = min;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        maximum = max;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Number of labels spread evenly from the minimum to the maximum, 2 to 25. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /** Width in dp. */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }
}
