package com.fr.page;

/**
 * A page of a report: the parts of its element cases that fit one paper.
 */
public interface ReportPageProvider {

    /**
     * @return the number of the page among the pages of its report, from 1
     */
    int getCurrentPageNumber();

    /**
     * @return the number of pages of its report
     */
    int getTotalPages();

    /**
     * @return the page settings of its report
     */
    ReportSettingsProvider getReportSettings();

    /**
     * @return the parts of the element cases on the page
     */
    ClippedPageProvider[] getPages();
}
