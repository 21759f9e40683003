package com.fr.stable.web;

/**
 * Told when the report servlet starts and when it stops.
 */
public interface ServletContextListener {

    /**
     * Called from the servlet's init, through ServletContext.fireServletStartListener.
     */
    void onServletStart();

    /**
     * The servlet stops: let go of threads, sockets and pools.
     */
    void onServletStop();
}
