/*
 * Runnable that calls the cancel listener held by a CancelListenerRunner, holding that runner's
 * lock.
 */
package tasks;

final class CancelNotifier implements Runnable {

    final CancelListenerRunner runner;

    CancelNotifier(CancelListenerRunner cancelListenerRunner) {
        runner = cancelListenerRunner;
    }

    @Override
    public final void run() {
        // The null check and the call both happen under the lock, so a listener set to null under
        // the same lock is not called afterwards.
        synchronized (CancelListenerRunner.getLock(runner)) {
            if (CancelListenerRunner.getListener(runner) != null) {
                CancelListenerRunner.getListener(runner).onCanceled();
            }
        }
    }
}
