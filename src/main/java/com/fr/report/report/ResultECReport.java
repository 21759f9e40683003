package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * The result report of an element-case sheet.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {
}
