package com.fr.performance.status;

/**
 * Where the computation of a session's report stands.
 */
public enum ReportStatus {
    /** The report is being computed. */
    EXECUTING,
    /** No computation runs: none began or the last one ended. */
    COMPLETE
}
