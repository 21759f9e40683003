/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.report;

import com.fr.stable.plugin.ExtraReportClassManagerProvider;

import java.util.Collections;
import java.util.Set;

/**
 * The objects the plug-ins contribute to the report engine: none, as no plug-in is installed.
 */
public class ExtraReportClassManager implements ExtraReportClassManagerProvider {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return null: no plug-in contributes anything
     */
    public Object getSingle(String extensionPoint) {
        return null;
    }

    /**
     * @return an empty set: no plug-in contributes anything
     */
    public Set<Object> getArray(String extensionPoint) {
        return Collections.emptySet();
    }
}
