/*
 * Stand-in for the plug-in host: no plug-ins are installed here.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed plug-ins.
 */
public class PluginManager {

    private PluginManager() {
    }

    /**
     * @return the installed plug-ins: none
     */
    public static List<PluginContext> getContexts() {
        return new ArrayList<PluginContext>();
    }
}
