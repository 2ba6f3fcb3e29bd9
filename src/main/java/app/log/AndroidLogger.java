/*
 * Sends filtered log messages to Android's system log, passing the tag through and calling the
 * android.util.Log method that matches each level.
 */
package app.log;

import java.util.List;

public class AndroidLogger extends AbstractLogger {
    public AndroidLogger(Logger.LogLevel minLevel, List<String> allowedTags) {
        super(minLevel, allowedTags);
    }

    @Override
    protected String formatMessage(Logger.LogLevel level, String tag, String message, long timestamp) {
        // Level and timestamp are dropped here; the level is carried by which Log method is
        // called.
        return message;
    }

    @Override
    protected void logDebug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    @Override
    protected void logError(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    @Override
    protected void logInfo(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    @Override
    protected void logWarn(String tag, String message) {
        android.util.Log.w(tag, message);
    }
};
