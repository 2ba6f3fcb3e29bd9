package F0;

import A0.h_2;

import B0.f_2;
import B0.g_2;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.List;

/**
 * Root of this package's interface chain: a_2, e_2, d_2 and c_2 all extend it, directly or in
 * turn.
 */
public interface b_2 {
    float A();

    boolean B();

    int H(g_2 entry);

    h_2.a_2 I();

    float J();

    C0.e_2 K();

    int L();

    J0.c_2 M();

    int N();

    boolean P();

    float R();

    g_2 S(int index);

    float X();

    Typeface a();

    int a0(int index);

    boolean b();

    float f();

    int h(int index);

    float i();

    boolean isVisible();

    List k();

    void m(C0.e_2 formatter);

    DashPathEffect n();

    g_2 o(float x, float y);

    void p(float fromX, float toX);

    boolean q(g_2 entry);

    boolean s();

    A0.e_2.c_2 t();

    List u(float x);

    String w();

    float x();

    g_2 z(float x, float y, f_2.a_2 mode);
}
