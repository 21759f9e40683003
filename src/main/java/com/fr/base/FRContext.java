package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.env.EnvContext;

import java.io.InputStream;
import java.util.Locale;

/**
 * The current environment and the logger.
 */
public class FRContext {

    private static Env currentEnv;
    private static Locale locale = Locale.getDefault();

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Makes the environment current and tells the listeners.
     */
    public static void setCurrentEnv(Env env) {
        // Set before the listeners fire, so they read the new environment from getCurrentEnv.
        currentEnv = env;
        GeneralContext.fireEnvChangeListener();
        EnvContext.fireAfterSignIn();
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * @return the stream of a resource of the current environment, null where there is none
     */
    public static InputStream getResourceStream(String name) {
        // Before any environment is set this gives null, the same as for a missing resource.
        return currentEnv == null ? null : currentEnv.readResource(name);
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
