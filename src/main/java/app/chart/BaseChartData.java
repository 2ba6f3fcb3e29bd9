package app.chart;

/**
 * The chart interface DataProvider extends; nothing in the project calls a member of it.
 */
public interface BaseChartData
{
}
