/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.observer;

/**
 * What happened to a plug-in.
 */
public enum PluginEventType {
    AfterRun, BeforeStop
}
