package app.chart;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;

/**
 * Gives access to the chart data and the visible x range.
 */
public interface DataProvider extends BaseChartData
{
    LineData getData();

    /**
     * These two bounds give the currently visible x range.
     */
    float getHighestVisibleX();

    float getLowestVisibleX();

    YAxis getAxis(YAxis.AxisDependency depend);
}
