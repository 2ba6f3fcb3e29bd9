package com.daldenia.serialsensor.framework;

import app.frames.FrameListener;

import app.config.CalibrationKey;

import android.os.SystemClock;

/**
 * Throttles frame-factory listeners using a minimum gap, in microseconds, since the last accepted
 * call.
 */
public class RateLimiter {
    private int periodMicros;
    private long lastTimestamp;

    public RateLimiter() {
        periodMicros = 0;
        lastTimestamp = 0L; // Initialize with 0 to indicate no processing has occurred yet
    }

    public boolean allow() {
        long currentTimestamp = SystemClock.elapsedRealtimeNanos();
        boolean outcome;

        // A lastTimestamp of 0 means nothing accepted yet. The first call always passes.
        if (lastTimestamp > 0L) {
            long elapsedNanos = currentTimestamp - lastTimestamp;
            long elapsedMicros = elapsedNanos / 1000;

            // Rounds 5% of periodMicros. The floor of 5000 wins unless periodMicros is above about
            // 100000.
            int dynamicThreshold = (int)(periodMicros * 0.05f + 0.5f);
            int minimumThreshold = 5000;

            int effectiveThreshold = Math.max(dynamicThreshold, minimumThreshold);

            // Example: periodMicros 33333 gives a threshold of max(1667, 5000) = 5000, so calls
            // closer than 28333 µs are refused. With periodMicros at 5000 or below, every call
            // passes.
            if ((periodMicros - effectiveThreshold) > elapsedMicros) {
                outcome = false;
            } else {
                // Only accepted calls move the timestamp, so refused calls do not restart the gap.
                lastTimestamp = currentTimestamp;
                outcome = true;
            }
        } else {
            lastTimestamp = currentTimestamp;
            outcome = true;
        }

        return outcome;
    }

    /**
     * Only the FrameFactory_Internal listener is throttled. Every other key is always accepted.
     */
    boolean accepts(FrameListener sub)
    {
        CalibrationKey key = sub.getKey();
        boolean permitted = true;
        if (key.equals(CalibrationKey.FrameFactory_Internal)) {
            permitted = allow();
        }
        return permitted;
    }

    public void setPeriodMicros(int periodMicros) {
        this.periodMicros = periodMicros;
    }

    public RateLimiter(int periodMicros) {
        this.periodMicros = periodMicros;
    }
}
