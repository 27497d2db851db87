package org.selranix.api.logger;

import java.util.logging.Level;

/**
 * Writes through java.util.logging under the class's name, which it also gives as the source;
 * debug is its FINE level.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(Class<?> type) {
        this.logger = java.util.logging.Logger.getLogger(type.getName());
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }

    public void debug(String message) {
        logger.logp(Level.FINE, logger.getName(), null, message);
    }

    public void info(String message) {
        logger.logp(Level.INFO, logger.getName(), null, message);
    }

    public void error(String message) {
        logger.logp(Level.SEVERE, logger.getName(), null, message);
    }

    public void error(String message, Throwable throwable) {
        logger.logp(Level.SEVERE, logger.getName(), null, message, throwable);
    }
}
