/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.context;

/**
 * A running plug-in: what it contributes.
 */
public interface PluginContext {

    /**
     * @return true where the plug-in contributes to that extension point
     */
    boolean contain(String extensionPoint);

    /**
     * @return true where the plug-in contributes to that extension point of the module
     */
    boolean contain(String module, String extensionPoint);

    String getID();

    String getVersion();

    boolean isRunning();
}
