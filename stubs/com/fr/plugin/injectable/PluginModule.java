/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.injectable;

import com.fr.plugin.ExtraClassManager;
import com.fr.report.ExtraReportClassManager;

/**
 * The modules plug-ins contribute to, and their managers of contributions.
 */
public class PluginModule {

    public static final String ExtraCore = "ExtraCore";
    public static final String ExtraReport = "ExtraReport";

    private PluginModule() {
    }

    /**
     * @return the manager of the module's contributions, null for an unknown module
     */
    public static <T> T getAgent(String module) {
        if (ExtraCore.equals(module)) {
            return (T) ExtraClassManager.getInstance();
        }
        return (T) (ExtraReport.equals(module) ? ExtraReportClassManager.getInstance() : null);
    }
}
