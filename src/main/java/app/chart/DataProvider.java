package app.chart;

import app.components.ChartAxes;

import app.data.ChartData;

import app.utils.DataSet;

/**
 * Gives access to the chart data and the visible x range.
 */
public interface DataProvider extends BaseChartData
{
    ChartData getData();

    /**
     * These two bounds give the currently visible x range.
     */
    float getHighestVisibleX();

    float getLowestVisibleX();

    DataSet getAxis(ChartAxes.AxisDependency depend);
}
