package com.fr.write.web.excel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Excel-submit runs under way, by their process ids.
 */
public class ExcelSubmitManager {

    public static final Map<String, SubmitProcess> PROCESS_TABLE = new ConcurrentHashMap<String, SubmitProcess>();

    private ExcelSubmitManager() {
    }

    /**
     * @return the run of the id, null where there is none (never preloaded, or ended)
     */
    public static SubmitProcess getSubmitProcess(String processId) {
        return processId == null ? null : PROCESS_TABLE.get(processId);
    }

    /**
     * Ends the run of the id.
     */
    public static void removeSubmitProcess(String processId) {
        if (processId != null) {
            PROCESS_TABLE.remove(processId);
        }
    }
}
