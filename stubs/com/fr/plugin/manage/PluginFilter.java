/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

/**
 * Chooses the plug-ins a listener is told of.
 */
public interface PluginFilter {

    boolean accept(PluginContext context);
}
