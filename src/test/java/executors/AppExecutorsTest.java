/*
 * Checks that AppExecutors.runTask runs tasks strictly one after another, in submission order,
 * even when the executor it wraps is a four-thread pool.
 */
package executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExecutorsTest {

    @Test
    public void backgroundTasksRunOneAtATimeInOrderOnAPool() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        AppExecutors executors = new AppExecutors(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Integer> expected = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(12);
        for (int i = 0; i < 12; i++) {
            int n = i;
            expected.add(n);
            // Earlier tasks take longer: on the bare pool they would finish out of order.
            executors.runTask(() -> {
                try {
                    // Task n sleeps 12 − n ms: 12 ms for task 0 down to 1 ms for task 11, so any
                    // overlap would let later tasks finish first.
                    Thread.sleep(12 - n);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Shut down only after all twelve tasks counted down, so none is cut off.
        pool.shutdown();
        // Completion order must be exactly 0 to 11.
        assertEquals(expected, order);
    }
}
