package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library's Description (com.github.mikephil.charting), which no registry
 * here serves; written for this project from its callers. A text the chart writes in its
 * bottom-right corner.
 */
public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
