package F0;

import android.graphics.DashPathEffect;

/**
 * Extends a_2 with two flags, a DashPathEffect and a float.
 * It matches the chart library's ILineScatterCandleRadarDataSet; nothing in the project
 * implements or calls it.
 */
public interface e_2 extends a_2 {
    boolean Q();

    boolean W();

    DashPathEffect j();

    float y();
}
