package com.fr.general.env;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners when an environment is signed in.
 */
public class EnvContext {

    private static final List<EnvListenerAdaptor> LISTENERS = new ArrayList<EnvListenerAdaptor>();

    private EnvContext() {
    }

    public static synchronized void listen(EnvListenerAdaptor listener) {
        int i = 0;
        // The new listener goes after every listener of the same or lower priority, so equal
        // priorities run in the order they were added.
        while (i < LISTENERS.size() && LISTENERS.get(i).getPriority() <= listener.getPriority()) {
            i++;
        }
        LISTENERS.add(i, listener);
    }

    /**
     * Tells the listeners, in priority order, that an environment was signed in.
     */
    public static void fireAfterSignIn() {
        List<EnvListenerAdaptor> listeners;
        synchronized (EnvContext.class) {
            // Copied under the lock and fired outside it, so a listener may add listeners while
            // being told; those join the next firing.
            listeners = new ArrayList<EnvListenerAdaptor>(LISTENERS);
        }
        for (EnvListenerAdaptor listener : listeners) {
            listener.afterSignIn();
        }
    }
}
