package com.fr.base;

import com.fr.general.FRLogger;

/**
 * The current environment and the logger.
 */
public class FRContext {

    private static Env currentEnv;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env;
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
