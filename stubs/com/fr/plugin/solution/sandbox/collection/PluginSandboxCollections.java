/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so there is no plug-in sandbox
 * and its collections are plain ones.
 */
package com.fr.plugin.solution.sandbox.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * Collections that plug-in objects may be kept in.
 */
public class PluginSandboxCollections {

    private PluginSandboxCollections() {
    }

    /**
     * @return a new, empty map
     */
    public static <K, V> Map<K, V> newSandboxMap() {
        return new HashMap<K, V>();
    }
}
