package app.ui;

import app.math.MathUtil;

import events.PreviewEvent;

import sensor.info.SensorInfo;

import com.daldenia.serialsensor.framework.RateLimiter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * This Class manages Chart Update in APP UI.
 *
 */
public class ChartPresenter implements PreviewEvent.Listener {
    private final LineChart chart; //graph interface
    private final RateLimiter textBuffer;
    private final RateLimiter chartBuffer;
    private final List<AppCompatTextView> textViews;
    private final SensorInfo settings;
    private final Handler handler;

    /**
     * Updates Chart Axis.
     * @param maxRange threshold the axis maximum is pulled towards
     * @param minRange threshold the axis minimum is pulled towards
     */
    private static void adjustAxis(
            final LineChart chart,
            final LineData data,
            int numberOfDataSets,
            int numberOfVisibleElements,
            float maxRange,
            float minRange) {

        // Bounds are blended with the current axis values on each call rather than set outright.
        AxisBase axis = chart.getAxisLeft();

        for (int dataSetIndex = 0; dataSetIndex < numberOfDataSets; dataSetIndex++) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            // E.g. 450 from data.getEntryCount() over 3 sets gives 150, so set.calcMinMaxY receives
            // 0 when 150 elements are visible.
            final float entriesPerSet = (float) data.getEntryCount() / numberOfDataSets;
            set.calcMinMaxY(entriesPerSet - numberOfVisibleElements, data.getEntryCount());
        }

        float upper = data.getYMax();
        float lower = data.getYMin();

        boolean expandUpper = axis.getAxisMaximum() < upper;
        boolean expandLower = axis.getAxisMinimum() > lower;
        float scale = 1.3f;
        boolean readjustSmall = upper < maxRange;
        boolean readjustLarge = lower > minRange;

        if (readjustSmall) {
            // Moves one twenty-first of the way toward maxRange per call. E.g. current 21 and
            // maxRange 0 give 20.
            upper = (axis.getAxisMaximum() * 20.0f + maxRange) / 21.0f;
            axis.setAxisMaximum(upper);
        } else if (expandUpper) {
            // Weights the current value 5 to 1 against the new one, then scales by 1.3. E.g.
            // current 6 and new 12 give 7, then 9.1.
            upper = (axis.getAxisMaximum() * 5.0f + upper) / 6.0f;
            upper = scale * upper;
            axis.setAxisMaximum(upper);
        }

        if (readjustLarge) {
            // Same 20-to-1 blend, here toward minRange.
            lower = (axis.getAxisMinimum() * 20.0f + minRange) / 21.0f;
            axis.setAxisMinimum(lower);
        } else if (expandLower) {
            // Same 5-to-1 blend and 1.3 factor as for the axis maximum.
            lower = (axis.getAxisMinimum() * 5.0f + lower) / 6.0f;
            lower = scale * lower;
            axis.setAxisMinimum(lower);
        }
    }

    /**
     * The chart keeps no shared template between charts, so there is nothing to reset.
     */
    public static void resetTemplate() {
    }

    /**
     * Interacts with Data Set for Chart Display.
     */
    private static LineDataSet createDataSet(boolean isBezier, int color, String label) {
        // isBezier is settings.isAvailable(), passed through addEntry.
        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(3f);
        set.setColor(color);
        set.setLabel(label);
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);

        if (isBezier) {
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            set.setMode(LineDataSet.Mode.STEPPED);
        }

        set.setCubicIntensity(0.2f);

        return set;
    }

    /**
     * Changes colors for chart views.
     */
    private static int colorFor(int num){
        // Index 0 is blue, 1 is gray, all others are cyan. Chart lines and text views share this
        // mapping, so each value keeps one colour in both.
        int color = Color.CYAN;
        switch (num){
            case 0: color = Color.BLUE; break;
            case 1: color = Color.GRAY; break;
        }
        return color;
    }

    /**
     * Display method.
     */
    private void applyData(float[] v) {
        // Chart and text are gated by separate RateLimiters with their own buffer sizes. This runs
        // on the main thread via postUpdate.
        if (chartBuffer.allow()) {
            updateChart(v, chart, settings);
        }
        if (textBuffer.allow()) {
            updateTextViews(v, textViews, settings);
        }
    }

    /**
     * Configures Chart and Objects.
     */
    public static void setupChart(LineChart chart, SensorInfo settings) {
        chart.getDescription().setEnabled(true);
        // Only the first unit is shown, so getUnits() must not be empty.
        chart.getDescription().setText("Unit: " + settings.getUnits()[0]);
        chart.getDescription().setTextSize(10f);

        chart.setTouchEnabled(false);

        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawBorders(false);

        chart.getXAxis().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        // Configure the left axis.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setZeroLineWidth(1f);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setGridColor(Color.LTGRAY);
        leftAxis.setAxisLineColor(Color.BLACK);
        leftAxis.setZeroLineColor(Color.BLACK);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawGridLines(true);
        // Set the min/max range.
        leftAxis.setAxisMaximum(settings.getMaxRange());
        leftAxis.setAxisMinimum(settings.getMinRange());
        leftAxis.setLabelCount(9);

        LineData data = new LineData();

        LineData dataCopy2 = new LineData();

        LineData dataCopy3 = new LineData();

        // add empty data
        chart.setData(data);
        chart.setData(dataCopy2);
        chart.setData(dataCopy3);

        // get the legend
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.BLACK);
        l.setEnabled(true);
    }

    /**
     * Makes TextViews visible based on the number of sensor settings.
     */
    private static void setupTextViews(final List<AppCompatTextView> textViews, SensorInfo settings) {
        // Update the layout.
        int numberOfValues = settings.getValueMode();
        // All text views are expected in the first one's LinearLayoutCompat. The weight sum equals
        // the number of values shown.
        if (!textViews.isEmpty()) {
            LinearLayoutCompat layout = ((LinearLayoutCompat) textViews.get(0).getParent());
            layout.setWeightSum(numberOfValues);
        }

        // textViews needs at least getValueMode() entries. Views past that count keep their
        // current visibility.
        for (int textViewIndex = 0; textViewIndex < numberOfValues; ++textViewIndex) {
            int color = colorFor(textViewIndex);
            textViews.get(textViewIndex).setTextColor(color);
            textViews.get(textViewIndex).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Touches the chart and text views, so construct on the main thread.
     */
    public ChartPresenter(
            final List<AppCompatTextView> textViews,
            final LineChart chart,
            final SensorInfo settings,
            int chartBufferSize,
            int textBufferSize) {
        this.settings = settings;

        // Chart buffer.
        this.chartBuffer = new RateLimiter(chartBufferSize);
        // Text view buffer.
        this.textBuffer = new RateLimiter(textBufferSize);

        this.chart = chart;
        ChartPresenter.setupChart(chart, settings);

        this.handler = new Handler(Looper.getMainLooper());
        this.textViews = textViews;
        ChartPresenter.setupTextViews(textViews, settings);
    }

    /**
     * The key of the sensor whose values this chart plots.
     */
    public String getKey() {
        return settings.getKey();
    }

    private void postUpdate(float[] v) {
        // Runs applyData on the main looper, whatever thread calls onEvent. v is not copied, so
        // reusing the array before the post runs changes what is shown.
        handler.post(() -> applyData(v));
    }

    /**
     * Adds the new values to the chart and moves the view to the latest entry.
     */
    public static void updateChart(float[] newData, LineChart mChart, SensorInfo settings) {
        // Does nothing until the chart has data, which setupChart installs.
        LineData data = mChart.getData();
        int numberOfValueMode = settings.getValueMode();
        float max_range = settings.getMaxRange();
        float min_range = settings.getMinRange();
        // Passed to setVisibleXRangeMaximum and to adjustAxis as the visible window size.
        int visibleEntries = 150;
        if (data != null) {
            for (int index = 0; index < numberOfValueMode; ++index) {
                int color = colorFor(index);
                String label = settings.getKey();
                // Suffixes are added only when there are several values; index 3 and up keep the
                // bare key.
                if(numberOfValueMode > 1){
                    switch (index) {
                        case 0:
                            label = settings.getKey() + " X";
                            break;
                        case 1:
                            label = settings.getKey() + " Y";
                            break;
                        case 2:
                            label = settings.getKey() + " Z";
                            break;
                    }
                }

                // newData needs at least getValueMode() values.
                addEntry(settings.isAvailable(), data, color, label, index, newData);
            }

            data.notifyDataChanged();
            mChart.notifyDataSetChanged();

            // Limit the number of visible entries
            mChart.setVisibleXRangeMaximum(visibleEntries);

            // E.g. 600 from data.getEntryCount() over 3 values gives 600 / 3 - 150 + 1 = 51.
            mChart.moveViewToX(data.getEntryCount() /
                            (float)numberOfValueMode - visibleEntries + 1);

            // This updates the axis.
            adjustAxis(mChart, data, numberOfValueMode, visibleEntries, max_range, min_range);
        }
    }

    /**
     * Append new entry to data chart dataSet
     * @param data linedata is initialized
     * @param label sensor type
     * @param newData Axis value
     */
    private static void addEntry(boolean isBezier, LineData data, int color, String label, int index, float[] newData) {
        ILineDataSet set = data.getDataSetByIndex(index);
        // A set is made only when none exists at this index, so color and label take effect only
        // then. Later calls ignore them.
        if (set == null) {
            set = ChartPresenter.createDataSet(isBezier, color, label);
            data.addDataSet(set);
        }

        int entryCount = set.getEntryCount();
        set.addEntry(new Entry(entryCount, newData[index]));
    }


    /**
     * Updates information contained within text views.
     */
    private void updateTextViews(float[] newData, final List<AppCompatTextView> textViews, SensorInfo settings) {
        // Same length rules as updateChart: newData and textViews both need getValueMode()
        // entries.
        int numberOfValues = settings.getValueMode();
        for (int index = 0; index < numberOfValues; ++index) {
            AppCompatTextView current = textViews.get(index);
            current.setText(Float.toString(MathUtil.round(newData[index], 2)));
        }
    }

    @Override
    public void onEvent(Object data) {
        // Anything other than a float[] throws ClassCastException here, on the caller's thread.
        postUpdate((float[]) data);
    }

    @Override
    public void dismiss() {
        // Only the template reset runs; chart data and text views are left as they are.
        resetChart();
    }

    public void resetChart(){
        handler.post(ChartPresenter::resetTemplate);
    }

}
