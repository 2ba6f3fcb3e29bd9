/*
 * Forwards a click to onDebouncedClick only if more than the interval has passed since the last
 * click on that same view.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {
  private final long intervalMillis;
  private final Map<View, Long> lastClickTimes;

  protected DebouncedClickListener(long minimumInterval) {
    this.intervalMillis = minimumInterval;
    this.lastClickTimes = new WeakHashMap<>();
  }
  @Override
  public void onClick(View v) {
    Long previousClickTimestamp = lastClickTimes.get(v);
    long currentTimestamp = SystemClock.elapsedRealtime();
    // The time is stored even for suppressed clicks. So with a 500 ms interval, clicks at 0, 300
    // and 700 ms fire only the first.
    lastClickTimes.put(v, currentTimestamp);
    if (previousClickTimestamp == null ||
        Math.abs(currentTimestamp - previousClickTimestamp) > intervalMillis) {
      onDebouncedClick(v);
    }
  }

  protected abstract void onDebouncedClick(View v);
}
