package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's logger.
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /**
     * Sets the level below which nothing is logged.
     */
    public void setLogLevel(Level level) {
        logger.setLevel(level);
    }
}
