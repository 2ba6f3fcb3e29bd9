package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for the chart library's ComponentBase (com.github.mikephil.charting), which no registry
 * here serves; written for this project from its callers. What every part of a chart has: shown or
 * not, and its text's colour and size (in dp).
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
