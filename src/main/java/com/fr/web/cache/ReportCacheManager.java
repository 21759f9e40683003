package com.fr.web.cache;

import com.fr.web.WebletException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the templates of the reportlets folder that were viewed, by their path in the folder.
 */
public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final Map<String, ReportEntry> entries = new ConcurrentHashMap<String, ReportEntry>();

    private ReportCacheManager() {
    }

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param bookPath the template's path in the reportlets folder, e.g. "demo.cpt"
     * @return the entry of the template, read from its file the first time it is asked for
     * @throws WebletException where the template is not there or can't be read
     */
    public ReportEntry getReportEntry(String bookPath) throws WebletException {
        // An entry is read once and then served from the map; nothing here removes it. Only an
        // entry in VCS mode sees a changed file.
        ReportEntry entry = entries.get(bookPath);
        if (entry == null) {
            try {
                entry = new ReportEntry(bookPath);
            } catch (Exception e) {
                // Any failure to read becomes a WebletException with its message only. The path is
                // not put in the map, so the next request reads it again.
                throw new WebletException(e.getMessage());
            }
            entries.put(bookPath, entry);
        }
        return entry;
    }
}
