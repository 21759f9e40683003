package com.fr.report.report;

/**
 * A result report shown for analysis: its rows and columns can be sorted and filtered.
 */
public interface AnalyReport extends ResultECReport {
}
