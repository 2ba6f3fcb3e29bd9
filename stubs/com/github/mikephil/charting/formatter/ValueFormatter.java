package com.github.mikephil.charting.formatter;

/**
 * Stand-in for the chart library's value formatter type (com.github.mikephil.charting), which no
 * registry here serves; written for this project. Only F0's data-set interface names it; nothing in
 * the project formats values, so it has no members.
 */
public interface ValueFormatter {
}
