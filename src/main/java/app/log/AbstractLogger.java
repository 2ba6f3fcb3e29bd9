/*
 * Filters log calls by a minimum level and, for DEBUG messages only, by an optional tag set.
 * Messages that pass are formatted by the subclass and then sent to the output hook for their
 * level. log is the single entry point: it runs the check, the formatting and the dispatch in that
 * order.
 */
package app.log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractLogger implements Logger {
    private final Set<String> allowedTags;
    private final LogLevel minLevel;

     // minLevel is the minimum log level to log. allowedTags set to null allows logging for all tags.
    public AbstractLogger(LogLevel minLevel, List<String> allowedTags) {
        if (allowedTags != null) {
            // The list is copied into a set, so duplicates collapse and later changes to the
            // caller's list have no effect.
            this.allowedTags = new HashSet<>(allowedTags);
        } else {
            this.allowedTags = null;
        }
        this.minLevel = minLevel;
    }

    @Override
    public void log(LogLevel level, String tag, String message, long timestamp) {
        if (!isLoggable(level, tag)) {
            return;
        }

        // Formatting runs only after the filter passes, so a rejected message costs only the
        // check.
        String formattedMessage = formatMessage(level, tag, message, timestamp);
        switch (level) {
            case ERROR:
                logError(tag, formattedMessage);
                break;
            case WARN:
                logWarn(tag, formattedMessage);
                break;
            case INFO:
                logInfo(tag, formattedMessage);
                break;
            case DEBUG:
                logDebug(tag, formattedMessage);
                break;
            default:
                throw new RuntimeException("Should not reach here!");
        }
    }

    protected abstract String formatMessage(LogLevel level, String tag, String message, long timestamp);

    protected abstract void logError(String tag, String message);
    protected abstract void logWarn(String tag, String message);
    protected abstract void logInfo(String tag, String message);
    protected abstract void logDebug(String tag, String message);

    @Override
    public LogLevel getMinLevel() {
        return minLevel;
    }

    protected boolean isLoggable(LogLevel level, String tag) {
        // Relies on the enum declaration order DEBUG < INFO < WARN < ERROR < NONE. E.g. with
        // minLevel INFO, a DEBUG message is rejected whatever its tag. With minLevel DEBUG and
        // tags [net], a DEBUG message tagged ui is dropped, but a WARN message tagged ui passes.
        return (level.ordinal() >= minLevel.ordinal() &&
                (allowedTags == null ||  // Allow logging if set to null or only check tag if Debug messages and lower.
                        level.ordinal() > LogLevel.DEBUG.ordinal() ||
                        allowedTags.contains(tag)));
    }
};
