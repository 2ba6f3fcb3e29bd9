package app.tracking;

/**
 * Holds peaks. Rising input is taken at once and falling input decays toward it. filteredValue,
 * timeConstant and lastTimestamp come from LowPassFilter.
 */
public class AdaptiveSmoother extends LowPassFilter {

    /**
     * Creates a new adaptive smoother with the given time constant.
     *
     * @param timeConstant rise time constant
     */
    public AdaptiveSmoother(float timeConstant) {
        super(timeConstant);
    }

    /**
     * Filters falling input using the given time delta; rising input is taken as is.
     */
    @Override
    public float filterWithDelta(float input, float deltaTime) {
        if (input < filteredValue) {
            // A zero or negative delta falls back to 0.1 so the division below stays finite.
            float dt = deltaTime > 0 ? deltaTime : 0.1f;
            // With timeConstant 1 and dt 0.1, alpha is 1/11, so the value moves about 9% toward
            // the input.
            float alpha = 1.0f / (timeConstant / dt + 1.0f);
            filteredValue = alpha * (input - filteredValue) + filteredValue;
        } else {
            filteredValue = input;
        }
        return filteredValue;
    }

    /**
     * Filters falling input using the time elapsed since the previous timed call.
     *
     * @param input        new value
     * @param timeInMillis current time
     * @param denom        divisor applied to the time difference
     * @return filtered value
     */
    public float smoothTimed(float input, long timeInMillis, float denom) {
        if (input < filteredValue) {
            // The first timed call uses 0.1. Equal timestamps give delta 0, so alpha becomes 0 and
            // the value is held.
            float delta = lastTimestamp > 0 ? (timeInMillis - lastTimestamp) / denom : 0.1f;
            float alpha = 1.0f / (timeConstant / delta + 1.0f);
            filteredValue = alpha * (input - filteredValue) + filteredValue;
        } else {
            filteredValue = input;
        }
        // Stored on both branches, so a rise also restarts the timing.
        lastTimestamp = timeInMillis;
        return filteredValue;
    }
}
