package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.script.CalculatorKey;

import java.util.Iterator;

/**
 * A sheet of a workbook: its page settings, its page headers and footers, and the element cases
 * it holds.
 */
public interface Report {

    /** The attribute of a calculation that holds the report being worked on. */
    CalculatorKey KEY = CalculatorKey.createKey("Report");

    /** The header or footer of pages that have none of their own kind. */
    int DEFAULT_PAGE = 0;
    /**
     * These are also the indexes into AbstractReport's header and footer arrays, which are sized
     * EVEN_PAGE + 1. They must stay 0 to 4 without gaps.
     */
    int FIRST_PAGE = 1;
    int LAST_PAGE = 2;
    int ODD_PAGE = 3;
    int EVEN_PAGE = 4;

    /**
     * @param reportPageType {@link #DEFAULT_PAGE}, {@link #FIRST_PAGE}, {@link #LAST_PAGE},
     *                       {@link #ODD_PAGE} or {@link #EVEN_PAGE}
     * @return the header of the pages of that kind, null where there is none
     */
    ReportHFProvider getHeader(int reportPageType);

    /**
     * Takes the same page kinds as getHeader and answers null where that kind has no footer.
     */
    ReportHFProvider getFooter(int reportPageType);

    /**
     * @return the report's own page settings, null where the workbook's apply
     */
    ReportSettingsProvider getReportSettings();

    /**
     * Null makes the workbook's settings apply, as getReportSettings tells.
     */
    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * @return the workbook the report is in
     */
    FineBook getBook();

    /**
     * @return where the report's calculations find data sets
     */
    TableDataSource getTableDataSource();

    /**
     * @return true where the report is one element case, false where it holds blocks
     */
    boolean isElementCaseReport();

    /**
     * @return the element cases the report holds
     */
    Iterator iteratorOfElementCase();

    /**
     * @return the attribute another module keeps on the report under that name, null where there is none
     */
    Object getAttributeTarget(String name);
}
