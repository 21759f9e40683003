package com.fr.stable.web;

/**
 * A servlet context listener that does nothing: a listener overrides only what it needs.
 */
public abstract class ServletContextAdapter implements ServletContextListener {

    /**
     * Empty so that a listener that needs only one of the two events overrides just that one.
     */
    public void onServletStart() {
    }

    public void onServletStop() {
    }
}
