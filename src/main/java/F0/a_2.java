package F0;

/**
 * Adds one int accessor on top of everything b_2 declares.
 */
public interface a_2 extends b_2 {
    int D();
}
