/*
 * Checks the task library's threading contract under Robolectric: a TaskCompletionSource completed
 * on a worker thread must not run MAIN_THREAD listeners or continuations until the main looper is
 * idled, and then delivers either the value or the failure. The success test chains a listener and
 * onSuccessTask; the failure test adds continueWith and getResult to show one exception reaching
 * every dependent task.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private final List<Object> seen = new ArrayList<>();

    /**
     * Starts and joins a separate thread, so the completion has fully happened off the main thread
     * before the caller asserts, while anything posted to the main looper still waits.
     */
    private static void completeOnWorker(Runnable completion) throws InterruptedException {
        Thread worker = new Thread(completion);
        worker.start();
        worker.join();
    }

    @Test
    public void resultFromAnotherThreadReachesListenerAndContinuationOnMainThread() throws Exception {
        TaskCompletionSource source = new TaskCompletionSource();
        TaskHandle task = source.getTask().addSuccessListener(ListenerExecutors.MAIN_THREAD, seen::add);
        TaskHandle doubled = task.onSuccessTask(ListenerExecutors.MAIN_THREAD,
                result -> TaskHandle.call(ListenerExecutors.MAIN_THREAD, () -> (Integer) result * 2));

        completeOnWorker(() -> source.setResult(21));
        // The worker has finished, yet the listener has not run: MAIN_THREAD work is expected to
        // sit in the main looper's queue until idle() drains it.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(21), seen);
        assertEquals(42, doubled.getResult());
    }

    @Test
    public void failureSkipsSuccessPathAndReachesFailureListenerAndFollowingTasks() throws Exception {
        TaskCompletionSource source = new TaskCompletionSource();
        IOException error = new IOException("down");
        TaskHandle task = source.getTask()
                .addSuccessListener(ListenerExecutors.MAIN_THREAD, seen::add)
                .addFailureListener(ListenerExecutors.MAIN_THREAD, seen::add);
        TaskHandle next = task.onSuccessTask(ListenerExecutors.MAIN_THREAD, result -> {
            seen.add("continued");
            return null;
        });
        TaskHandle recovered = task.continueWith(ListenerExecutors.MAIN_THREAD,
                t -> t.getException().getMessage());

        completeOnWorker(() -> source.setException(error));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the failure listener fired, with the very same exception; the success listener and
        // the onSuccessTask body, which would add "continued", were skipped, while continueWith
        // ran anyway and turned the failure into its message.
        assertEquals(List.of(error), seen);
        assertSame(error, next.getException());
        assertEquals("down", recovered.getResult());
        try {
            task.getResult();
            throw new AssertionError("a failed task has no result");
        } catch (TaskExecutionException e) {
            assertSame(error, e.getCause());
        }
    }
}
