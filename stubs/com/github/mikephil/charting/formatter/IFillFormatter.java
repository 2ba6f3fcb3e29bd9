package com.github.mikephil.charting.formatter;

/**
 * Stand-in for the chart library's fill formatter type (com.github.mikephil.charting), which no
 * registry here serves; written for this project. Only F0's line data-set interface names it;
 * nothing in the project fills under a line, so it has no members.
 */
public interface IFillFormatter {
}
