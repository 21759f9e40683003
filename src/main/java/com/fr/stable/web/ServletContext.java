package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the report servlet's life: what holds threads or pools registers here to be told
 * when the servlet starts again and when it stops.
 */
public class ServletContext {

    /**
     * Copy-on-write, so a listener may register others while the list is being fired. Each firing
     * goes over a snapshot.
     */
    private static final List<ServletContextListener> LISTENERS = new CopyOnWriteArrayList<ServletContextListener>();

    private ServletContext() {
    }

    public static void addServletContextListener(ServletContextListener listener) {
        // Duplicates are not checked: a listener added twice is told twice. There is no removal.
        LISTENERS.add(listener);
    }

    /**
     * Tells every listener that the servlet starts; called from the servlet's init.
     */
    public static void fireServletStartListener() {
        // Listeners are told in the order they registered. One that throws keeps the rest from
        // being told.
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStart();
        }
    }

    /**
     * Tells every listener that the servlet stops; called from the servlet's destroy.
     */
    public static void fireServletStopListener() {
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
