package app.tracking;

import android.os.SystemClock;

import app.sensor.OrientationData;

/**
 * First-order low-pass filter with optional time-step estimation.
 *
 * <p>{@code filterAtNow} infers the elapsed time since the last sample
 * via {@link SystemClock#elapsedRealtimeNanos()}; {@code filterAtTime}
 * accepts a caller-supplied timestamp and {@code filterSample} uses the
 * sample's own timestamp; {@code filterWithDelta} takes an explicit
 * time-delta.</p>
 */
public class LowPassFilter
{

	/**
	 * Time-constant of the filter; smaller values respond faster.
	 */
	protected float timeConstant;

	/**
	 * Timestamp of the most recent sample; zero indicates no prior sample.
	 */
	protected long lastTimestamp;

	/**
	 * Most recent filtered output.
	 */
	protected float filteredValue;

	/**
	 * Constructs a filter with the given cutoff frequency.
	 *
	 * @param cutoff cutoff frequency in Hz
	 */
	public LowPassFilter(float cutoff)
	{
		// tau = 1 / (2π·cutoff). A 1 Hz cutoff gives about 0.159 s.
		timeConstant = 1 / ((float) (Math.PI * 2 * cutoff));
		lastTimestamp = 0;
		filteredValue = 0.0f;
	}

	/**
	 * Sets the filter's current filtered-value output.
	 *
	 * @param value seed value
	 */
	public void setFilteredValue(float value)
	{
		// lastTimestamp is not reset, so the next timed step still measures from the previous
		// sample.
		filteredValue = value;
	}

	/**
	 * Applies the filter to a sample, inferring the time-step from
	 * the system-monotonic clock.
	 *
	 * @param sample raw measurement
	 * @return filtered output
	 */
	public float filterAtNow(float sample)
	{
		long now = SystemClock.elapsedRealtimeNanos();
		// The nanosecond clock is scaled to seconds. Without a prior sample a 0.1 s step is
		// assumed. A repeated timestamp gives dT zero and alpha zero, so the output stays the
		// same.
		float dT = lastTimestamp > 0 ? (now - lastTimestamp) / 1e9f : 0.1f;
		// alpha = dT / (dT + tau). With tau 0.159 s and dT 0.1 s, alpha is about 0.386.
		float alpha = 1 / (1 + timeConstant / dT);
		filteredValue = filteredValue + alpha * (sample - filteredValue);
		lastTimestamp = now;
		return filteredValue;
	}

	/**
	 * Applies one filter step with a caller-supplied time-delta.
	 *
	 * @param value  raw measurement
	 * @param deltaT time since last sample, in seconds
	 * @return filtered output
	 */
	public float filterWithDelta(float value, float deltaT)
	{
		// The negated test also replaces NaN. This variant never reads or sets lastTimestamp.
		if (!(deltaT > 0)) deltaT = 0.1f;
		float alpha = 1 / (1 + timeConstant / deltaT);
		filteredValue = filteredValue + alpha * (value - filteredValue);
		return filteredValue;
	}

	/**
	 * Filters a sample, inferring the time-step from a caller-supplied
	 * timestamp.
	 *
	 * @param sample    raw measurement
	 * @param timestamp sampling instant
	 * @return filtered output
	 */
	public float filterAtTime(float sample, long timestamp)
	{
		// Dividing by 1000 means these timestamps are in milliseconds, unlike the nanosecond
		// variants.
		float dT = lastTimestamp > 0 ? (timestamp - lastTimestamp) / 1000.0f : 0.1f;
		float alpha = 1 / (1 + timeConstant / dT);
		filteredValue = filteredValue + alpha * (sample - filteredValue);
		lastTimestamp = timestamp;
		return filteredValue;
	}

	/**
	 * Filters channel {@code index} of a sample record, inferring the
	 * time-step from the sample's timestamp.
	 *
	 * @param sample sample record
	 * @param index  channel to filter
	 * @return filtered output
	 */
	public float filterSample(OrientationData sample, int index)
	{
		long timestamp = sample.timestamp;
		float dT = lastTimestamp > 0 ? (timestamp - lastTimestamp) / 1e9f : 0.1f;
		float alpha = 1 / (1 + timeConstant / dT);
		float sampleValue = sample.values[index];
		filteredValue = filteredValue + alpha * (sampleValue - filteredValue);
		lastTimestamp = timestamp;
		return filteredValue;
	}

}
