package app.log;

        public interface Logger {
            /**
             * Ordered from least to most severe. Loggers compare ordinals, so reordering changes
             * filtering.
             */
            enum LogLevel {
                DEBUG,
                INFO,
                WARN,
                ERROR,
                NONE
            };

            // The tag classifies the log message so that implementations can filter on it.
            void log(LogLevel level, String tag, String message, long timestamp);

            // Used to determine if logging a specific message will result in something being logged.
            LogLevel getMinLevel();
        }
