package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library's Entry (com.github.mikephil.charting), which no registry here
 * serves; written for this project from its callers. One point of a data set.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
