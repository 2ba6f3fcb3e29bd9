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
}
