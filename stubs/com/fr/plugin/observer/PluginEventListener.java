/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.observer;

/**
 * Told when a plug-in starts or stops.
 */
public abstract class PluginEventListener {

    public abstract void on(PluginEvent event);
}
