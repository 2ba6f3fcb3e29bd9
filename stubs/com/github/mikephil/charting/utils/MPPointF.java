package com.github.mikephil.charting.utils;

/**
 * Stand-in for the chart library's point type (com.github.mikephil.charting), which no registry
 * here serves; written for this project. Only F0's data-set interface names it (an icon offset);
 * nothing in the project reads one, so it has no members.
 */
public final class MPPointF {
}
