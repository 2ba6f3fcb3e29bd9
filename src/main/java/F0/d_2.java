package F0;

import android.graphics.drawable.Drawable;

/**
 * Sits between c_2 and e_2, adding a Drawable getter and four accessors.
 * It matches the chart library's ILineRadarDataSet; nothing in the project implements or calls
 * it.
 */
public interface d_2 extends e_2 {
    Drawable G();

    boolean V();

    int d();

    int e();

    float l();
}
