package logging;

import app.log.AndroidLogger;
import app.log.Logger;
import app.log.TaggedLogger;

/**
 * The app-wide logger: messages go to logcat under one tag, INFO and above.
 */
public final class AppLogger {

    private static final AppLogger INSTANCE = new AppLogger();

    private final TaggedLogger logger = new TaggedLogger(new AndroidLogger(Logger.LogLevel.INFO, null), "SerialSensor");

    private AppLogger() {}

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void i(String message) {
        logger.info(message);
    }
}
