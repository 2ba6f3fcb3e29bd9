package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library's Legend (com.github.mikephil.charting), which no registry here
 * serves; written for this project from its callers. The chart writes each data set's label beside
 * a sample of its colour, in the form set here.
 */
public class Legend extends ComponentBase {
    /** A short line in the set's colour. */
    public enum LegendForm { LINE }

    private LegendForm form = LegendForm.LINE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
