package com.fr.log;

import com.fr.general.FRLogger;

/**
 * Gives the program's logger.
 */
public class FRLoggerFactory {

    private FRLoggerFactory() {
    }

    /**
     * Every call goes to FRLogger.getLogger(); this class keeps no logger of its own.
     */
    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
