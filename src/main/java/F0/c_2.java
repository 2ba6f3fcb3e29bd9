package F0;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

import android.graphics.DashPathEffect;

/**
 * Deepest interface here; an implementation must also satisfy d_2, e_2, a_2 and b_2.
 * It matches the chart library's ILineDataSet (stubs/ has that one's stand-in, which the chart
 * reads); nothing in the project implements or calls it.
 */
public interface c_2 extends d_2 {
    float C();

    DashPathEffect E();

    int F(int index);

    boolean O();

    float T();

    float U();

    LineDataSet.Mode Y();

    boolean Z();

    int c();

    IFillFormatter g();

    boolean r();

    int v();
}
