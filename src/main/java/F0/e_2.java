package F0;

import android.graphics.DashPathEffect;

/**
 * Extends a_2 with two flags, a DashPathEffect and a float.
 */
public interface e_2 extends a_2 {
    boolean Q();

    boolean W();

    DashPathEffect j();

    float y();
}
