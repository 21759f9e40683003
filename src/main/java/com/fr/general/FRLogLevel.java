package com.fr.general;

import java.util.logging.Level;

/**
 * The levels of the program's log and those of log4j, whose events it also records.
 */
public class FRLogLevel {

    private FRLogLevel() {
    }

    /**
     * @return the level of java.util.logging that stands for the log4j level: fatal and error are
     * severe, warn a warning, info info, debug fine and the rest finest
     */
    public static Level convertLog4jToJava(org.apache.log4j.Level level) {
        // The checks run from the highest level down, so each log4j level takes the first Java
        // level it reaches; FATAL passes the ERROR check.
        if (level.isGreaterOrEqual(org.apache.log4j.Level.ERROR)) {
            return Level.SEVERE;
        }
        if (level.isGreaterOrEqual(org.apache.log4j.Level.WARN)) {
            return Level.WARNING;
        }
        if (level.isGreaterOrEqual(org.apache.log4j.Level.INFO)) {
            return Level.INFO;
        }
        // Every level below DEBUG becomes FINEST.
        return level.isGreaterOrEqual(org.apache.log4j.Level.DEBUG) ? Level.FINE : Level.FINEST;
    }
}
