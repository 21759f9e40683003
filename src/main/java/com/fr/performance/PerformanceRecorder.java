package com.fr.performance;

import com.fr.general.FRLogger;
import com.fr.performance.info.IExportInfo;

/**
 * Records the engine's measurements in the server log, at debug level, and adds up those of the
 * current thread's work till it is completed.
 */
public class PerformanceRecorder {

    /** The cell count and nanoseconds of calculation, and the SQL function count and nanoseconds, of the thread's work. */
    private final ThreadLocal<long[]> totals = new ThreadLocal<long[]>();

    /**
     * Records how long a template cell's expansion took.
     */
    public void recordCellCalculateTime(String cell, long nanos) {
        // The message cuts nanoseconds down to whole milliseconds, so 2,500,000 ns shows as 2 ms,
        // while the total keeps the nanoseconds.
        FRLogger.getLogger().debug("Cell " + cell + " took " + nanos / 1000000L + " ms to calculate");
        add(0, nanos);
    }

    /**
     * Records how long an SQL function of a cell took.
     */
    public void recordSQLFun(String cell, long nanos) {
        FRLogger.getLogger().debug("SQL function of cell " + cell + " took " + nanos / 1000000L + " ms");
        add(2, nanos);
    }

    /**
     * Records how long the computation of a report took.
     */
    public void recordCalculateTime(long millis) {
        FRLogger.getLogger().debug("Report took " + millis + " ms to calculate");
    }

    /**
     * Records the memory a sheet of a result takes.
     */
    public void recordReportMemory(String sheetName, long bytes) {
        FRLogger.getLogger().debug("Sheet " + sheetName + " takes about " + bytes + " bytes");
    }

    /**
     * Records the measurements of an export.
     */
    public void recordExportInfo(IExportInfo info) {
        FRLogger.getLogger().debug("Export as " + info.getType() + " took " + info.getExportTime() + " ms and about "
                + info.getMemory() + " bytes");
    }

    /**
     * The index is the slot of a count: 0 for cells, 2 for SQL functions. The nanoseconds go in
     * the slot after it.
     */
    private void add(int index, long nanos) {
        long[] total = totals.get();
        if (total == null) {
            // The array is made on the thread's first measurement, so a thread that measured
            // nothing logs no summary.
            total = new long[4];
            totals.set(total);
        }
        total[index]++;
        total[index + 1] += nanos;
    }

    /**
     * Ends the recording of the current thread's work: records what was added up since the last
     * completion and starts afresh.
     */
    public void completeRecorder() {
        long[] total = totals.get();
        // The totals are removed before logging, so a pooled thread's next work starts from zero
        // even where the logging throws.
        totals.remove();
        if (total != null) {
            // Totals of {3, 4500000, 1, 2000000} log "3 cells took 4 ms to calculate, 1 SQL
            // functions 2 ms".
            FRLogger.getLogger().debug(total[0] + " cells took " + total[1] / 1000000L + " ms to calculate, "
                    + total[2] + " SQL functions " + total[3] / 1000000L + " ms");
        }
    }
}
