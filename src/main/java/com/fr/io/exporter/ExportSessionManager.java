package com.fr.io.exporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exports that run now, by the session they export and their format, so that a page can ask
 * whether an export of its session still runs.
 */
public class ExportSessionManager {

    private static final ExportSessionManager INSTANCE = new ExportSessionManager();

    /** The formats of the exports that run, by session; a format twice where it is exported twice at once. */
    private final Map<String, List<String>> exports = new HashMap<String, List<String>>();

    private ExportSessionManager() {
    }

    public static ExportSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Notes that an export of the session in the format starts.
     */
    public synchronized void addExportSession(String sessionID, String type) {
        List<String> types = exports.get(sessionID);
        if (types == null) {
            types = new ArrayList<String>();
            exports.put(sessionID, types);
        }
        // Duplicates are kept, so each of two exports of the same format running at once needs its
        // own remove.
        types.add(type);
    }

    /**
     * Notes that an export of the session in the format ended.
     */
    public synchronized void removeExportSession(String sessionID, String type) {
        List<String> types = exports.get(sessionID);
        // remove takes out one occurrence. The session leaves the map only when its last format is
        // removed, so isExporting stays true until then. Removing an export never noted does
        // nothing.
        if (types != null && types.remove(type) && types.isEmpty()) {
            exports.remove(sessionID);
        }
    }

    /**
     * @return true while an export of the session runs
     */
    public synchronized boolean isExporting(String sessionID) {
        return exports.containsKey(sessionID);
    }
}
