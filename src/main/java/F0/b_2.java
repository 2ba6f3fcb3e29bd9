package F0;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.List;

/**
 * Root of this package's interface chain: a_2, e_2, d_2 and c_2 all extend it, directly or in
 * turn.
 * It matches the chart library's IDataSet; nothing in the project implements or calls it.
 */
public interface b_2 {
    float A();

    boolean B();

    int H(Entry entry);

    YAxis.AxisDependency I();

    float J();

    ValueFormatter K();

    int L();

    MPPointF M();

    int N();

    boolean P();

    float R();

    Entry S(int index);

    float X();

    Typeface a();

    int a0(int index);

    boolean b();

    float f();

    int h(int index);

    float i();

    boolean isVisible();

    List k();

    void m(ValueFormatter formatter);

    DashPathEffect n();

    Entry o(float x, float y);

    void p(float fromX, float toX);

    boolean q(Entry entry);

    boolean s();

    Legend.LegendForm t();

    List u(float x);

    String w();

    float x();

    Entry z(float x, float y, DataSet.Rounding mode);
}
