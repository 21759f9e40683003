package com.fr.web.core;

import com.fr.general.FRLogger;

/**
 * Tells the log how far the work of a request has got.
 */
public class SessionHelper {

    private SessionHelper() {
    }

    /**
     * Logs that the request expanded so many more cells.
     */
    public static void collectMessage(int cells) {
        // Logged at debug level. The count is what this one call added, not a running total.
        FRLogger.getLogger().debug(cells + " more cells expanded");
    }
}
