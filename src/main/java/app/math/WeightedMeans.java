/*
 * Computes an inverse-variance weighted mean over rows of a float list, with one column holding
 * the value and another holding its variance.
 */
package app.math;

import java.util.List;

public abstract class WeightedMeans {
    public static float[] weightedMean(List<float[]> measures) {
        return weightedMeanOfColumns(measures, 0, 1);
    }

    public static float[] weightedMeanOfColumns(List<float[]> measures, int value, int weight) {
        float[] weighted = new float[2];
        float y = 0;
        float disp = 0;
        for (int i = 0; i < measures.size(); i++) { // вычисление взвешанного значения
            float sigma = measures.get(i)[weight];
            if (Float.isNaN(sigma) || sigma <= 0) {
                continue; // если дисперсия 0 то sigma = 0, и 1/sigma 2 = ∞
            }
            y += measures.get(i)[value] / sigma;
            disp += 1 / sigma;
        }
        if (disp > 0) {
            // E.g. rows (10,1) and (20,4) give y=15 and disp=1.25, so the mean is 12 and the
            // variance 0.8; with no usable rows, both results stay 0.
            weighted[0] = y / disp; // взвешанная средняя
            weighted[1] = 1 / disp; // дисперсия ср
        }
        return weighted;
    }

}
