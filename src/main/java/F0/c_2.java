package F0;

import B0.i_2;

import android.graphics.DashPathEffect;

/**
 * Deepest interface here; an implementation must also satisfy d_2, e_2, a_2 and b_2.
 */
public interface c_2 extends d_2 {
    float C();

    DashPathEffect E();

    int F(int index);

    boolean O();

    float T();

    float U();

    i_2.a_2 Y();

    boolean Z();

    int c();

    C0.d_2 g();

    boolean r();

    int v();
}
