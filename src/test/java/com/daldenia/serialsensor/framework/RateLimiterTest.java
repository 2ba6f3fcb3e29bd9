/*
 * Checks RateLimiter.allow against Robolectric's shadow clock, which moves only when the test
 * advances it, so each pass or refusal rests on exact elapsed milliseconds.
 */
package com.daldenia.serialsensor.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RateLimiterTest {

    @Test
    public void refusesFramesInsideThePeriodAndTakesOneAfterAnyQuietSpell() {
        // 20 ms, less the 5 ms margin.
        RateLimiter limiter = new RateLimiter(20000);
        assertTrue(limiter.allow());
        ShadowSystemClock.advanceBy(Duration.ofMillis(14));
        // At 14 ms the 15 ms effective period has not yet passed; one more millisecond reaches it.
        assertFalse(limiter.allow());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(limiter.allow());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(37));
        assertTrue(limiter.allow());
    }
}
