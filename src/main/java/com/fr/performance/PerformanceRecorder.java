package com.fr.performance;

import com.fr.general.FRLogger;

/**
 * Records the engine's measurements in the server log, at debug level.
 */
public class PerformanceRecorder {

    /**
     * Records how long a template cell's expansion took.
     */
    public void recordCellCalculateTime(String cell, long nanos) {
        FRLogger.getLogger().debug("Cell " + cell + " took " + nanos / 1000000L + " ms to calculate");
    }

    /**
     * Records how long an SQL function of a cell took.
     */
    public void recordSQLFun(String cell, long nanos) {
        FRLogger.getLogger().debug("SQL function of cell " + cell + " took " + nanos / 1000000L + " ms");
    }
}
