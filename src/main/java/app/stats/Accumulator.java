package app.stats;

/**
 * Sums the squares of the values added; the result is their root mean square, 0 while empty.
 */
public class Accumulator {
    private double sumOfSquares;
    private int count;

    public void addValue(double value) {
        sumOfSquares += value * value;
        count++;
    }

    public double getResult() {
        return count == 0 ? 0 : Math.sqrt(sumOfSquares / count);
    }
}
