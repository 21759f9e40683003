/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.stable.plugin;

import java.util.Set;

/**
 * The objects the plug-ins contribute, by extension point.
 */
public interface ExtraClassManagerProvider {

    /**
     * @return the one object contributed to the point, null where there is none
     */
    Object getSingle(String extensionPoint);

    /**
     * @return all objects contributed to the point
     */
    <T> Set<T> getArray(String extensionPoint);
}
