package com.fr.web.core.reserve;

import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.FormatActionProvider;

/**
 * Finds the plug-in that answers a format.
 */
public class FormatActionFactory {

    private FormatActionFactory() {
    }

    /**
     * @return the registered provider of the format, null where none answers it
     */
    public static FormatActionProvider getReqProcessor(String format) {
        for (Object provider : ExtraReportClassManager.getInstance().getArray("FormatActionProvider")) {
            // Case is ignored and the first registered match wins; a null format matches none.
            if (((FormatActionProvider) provider).getFormat().equalsIgnoreCase(format)) {
                return (FormatActionProvider) provider;
            }
        }
        return null;
    }
}
