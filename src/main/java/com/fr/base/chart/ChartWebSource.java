package com.fr.base.chart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the page of a session drew its charts from, by session id and chart id, so that a refresh
 * knows the charts the page holds.
 */
public class ChartWebSource {

    /**
     * Both levels are concurrent maps, so reads need no lock; puts synchronize so that two first
     * puts for one session share one inner map.
     */
    private static final Map<String, Map<String, Object>> SOURCES = new ConcurrentHashMap<String, Map<String, Object>>();

    private ChartWebSource() {
    }

    /**
     * @return true where the page of the session drew the chart of the id
     */
    public static boolean containsChartSource(String sessionID, String chartID) {
        // ConcurrentHashMap rejects null keys, so null ids are checked before the lookup.
        Map<String, Object> charts = sessionID == null ? null : SOURCES.get(sessionID);
        return charts != null && chartID != null && charts.containsKey(chartID);
    }

    /**
     * Keeps what the chart of the id was drawn from, in place of what was kept before.
     */
    public static synchronized void putChartSource(String sessionID, String chartID, Object source) {
        Map<String, Object> charts = SOURCES.get(sessionID);
        if (charts == null) {
            charts = new ConcurrentHashMap<String, Object>();
            SOURCES.put(sessionID, charts);
        }
        charts.put(chartID, source);
    }

    /**
     * Forgets the charts of the session.
     */
    public static void clear(String sessionID) {
        if (sessionID != null) {
            SOURCES.remove(sessionID);
        }
    }
}
