package com.fr.base.chart;

/**
 * The sources the pages of the sessions drew their charts from, as {@link ChartWebSource} keeps
 * them, let go of by session.
 */
public class CacheWebSource {

    private CacheWebSource() {
    }

    /**
     * Drops the chart sources of the session.
     */
    public static void clear(String sessionID) {
        // Same as ChartWebSource.clear; a null session id drops nothing.
        ChartWebSource.clear(sessionID);
    }
}
