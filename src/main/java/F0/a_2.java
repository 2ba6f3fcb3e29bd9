package F0;

/**
 * Adds one int accessor on top of everything b_2 declares.
 * It matches the chart library's IBarLineScatterCandleBubbleDataSet; nothing in the project
 * implements or calls it.
 */
public interface a_2 extends b_2 {
    int D();
}
