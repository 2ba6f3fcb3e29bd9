/*
 * Wraps a Logger with a fixed tag and an optional prefix. Each message is formatted, gets a stack
 * trace appended when an exception is given, and is stamped with the current wall-clock time
 * before being passed on.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TaggedLogger {
  private final Logger logger;
  private final String tag;
  private final String prefix;

  public TaggedLogger(Logger logger, String tag) {
    this(logger, tag, null);
  }

  public TaggedLogger(Logger logger, String tag, String prefix) {
    this.logger = logger;
    this.tag = tag;
    this.prefix = prefix;
  }

  private static String getStackTraceString(Throwable throwable) {
    StringWriter exceptionString = new StringWriter();
    throwable.printStackTrace(new PrintWriter(exceptionString));
    return exceptionString.toString();
  }

  private long now() {
    return System.currentTimeMillis();
  }

  /**
   * String.format runs only when arguments are given, so a message containing % with no args is
   * passed through unchanged. E.g. prefix "net", message "x=%d" and arg 5 give "net - x=5".
   */
  private String formatMessage(String message, Object... args) {
    if (args.length > 0) {
      message = String.format(message, args);
    }
    if (prefix != null) {
      return prefix + " - " + message;
    }
    return message;
  }

  public void debug(String message, Throwable exception, Object... args) {
    // Returning early skips formatting and stack-trace capture when DEBUG is below the logger's
    // minimum. Only the level is checked here; the tag filter is still applied later by the
    // logger.
    if (!isDebugEnabled()) {
      return;
    }

    message = formatMessage(message, args);
    if (exception != null) {
      String exceptionText = getStackTraceString(exception);
      message += "\n" + exceptionText;
    }
    logger.log(Logger.LogLevel.DEBUG, tag, message, now());
  }

  public void debug(String message, Object... args) {
    debug(message, null, args);
  }

  public void error(String message, Throwable exception) {
    // The exception must be non-null, because its stack trace is printed unconditionally.
    message = formatMessage(message) + "\n" + getStackTraceString(exception);
    logger.log(Logger.LogLevel.ERROR, tag, message, now());
  }

  public void info(String message) {
    message = formatMessage(message);
    logger.log(Logger.LogLevel.INFO, tag, message, now());
  }

  public boolean isDebugEnabled() {
    return logger.getMinLevel().ordinal() <= Logger.LogLevel.DEBUG.ordinal();
  }

  public void warn(String message) {
    warn(message, null);
  }

  public void warn(String message, Throwable exception) {
    message = formatMessage(message);
    if (exception != null) {
      String exceptionText = getStackTraceString(exception);
      message += "\n" + exceptionText;
    }
    logger.log(Logger.LogLevel.WARN, tag, message, now());
  }
}
