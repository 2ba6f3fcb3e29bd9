package app.tracking;

/**
 * Holds a square matrix together with value, buffer and history arrays.
 */
public abstract class SampleBuffer {
    /**
     * Fixes the initial array sizes only. The setters can install arrays of other sizes without
     * updating it, and they keep the passed references.
     */
    private final int size;
    private float[][] matrix;
    private float[] buffer;
    private float[] values;
    private float[] history;
    final int channels;

    SampleBuffer(int size, int bufferSize, int historySize, int channels) {
        this.size = size;
        this.values = new float[size];
        this.matrix = new float[size][size];
        this.buffer = new float[bufferSize];
        this.history = new float[historySize];
        this.channels = channels;
    }

    float[][] getMatrix() {
        return matrix;
    }

    float[] getBuffer() {
        return buffer;
    }

    int getSize() {
        return size;
    }

    /**
     * Returns the values array.
     *
     * @return values
     */
    public float[] getValues() {
        return values;
    }

    float historyAt(int index) {
        return history[index];
    }

    float[] getHistory() {
        return history;
    }

    /**
     * Replaces the matrix.
     *
     * @param matrix new matrix reference
     */
    public void setMatrix(float[][] matrix) {
        this.matrix = matrix;
    }

    /**
     * Replaces the buffer.
     *
     * @param buffer buffer reference
     */
    public void setBuffer(float[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Replaces the values array.
     *
     * @param values new values array
     */
    public void setValues(float[] values) {
        this.values = values;
    }

    /**
     * Replaces the history array.
     *
     * @param history new history array
     */
    public void setHistory(float[] history) {
        this.history = history;
    }

    /**
     * Kalman time step: values becomes F·values and matrix F·matrix·Fᵀ plus q on its diagonal.
     */
    void propagate(float[][] f, float[] q) {
        int n = values.length;
        float[] x = new float[n];
        float[][] fp = new float[n][n];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < n; k++) {
                x[i] += f[i][k] * values[k];
                for (int j = 0; j < n; j++) {
                    fp[i][j] += f[i][k] * matrix[k][j];
                }
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                float sum = i == j ? q[i] : 0;
                for (int k = 0; k < n; k++) {
                    sum += fp[i][k] * f[j][k];
                }
                matrix[i][j] = sum;
            }
        }
        values = x;
    }

    /**
     * Kalman update with one measurement z of h·values whose variance is r.
     */
    void correct(float[] h, float z, float r) {
        int n = values.length;
        float[] ph = new float[n];
        float innovation = z;
        float variance = r;
        for (int i = 0; i < n; i++) {
            innovation -= h[i] * values[i];
            for (int k = 0; k < n; k++) {
                ph[i] += matrix[i][k] * h[k];
            }
            variance += h[i] * ph[i];
        }
        for (int i = 0; i < n; i++) {
            values[i] += ph[i] / variance * innovation;
            for (int j = 0; j < n; j++) {
                matrix[i][j] -= ph[i] * ph[j] / variance;
            }
        }
    }
}
