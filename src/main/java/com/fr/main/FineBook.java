package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.web.attr.ReportWebAttr;

/**
 * A workbook, a template or a result: its sheets by index and name, its data sets and the
 * attributes its file carries.
 */
public interface FineBook extends TableDataSource {

    int getReportCount();

    /**
     * Sheets are counted from 0 to getReportCount() - 1.
     */
    Report getReport(int index);

    /**
     * The name at an index belongs to the sheet getReport gives for that index.
     */
    String getReportName(int index);

    /**
     * @return the sheet at the index where it is one element case, null otherwise
     */
    ECReport getElementCaseReport(int index);

    /**
     * @return the attribute the file carries under the tag, null where there is none
     */
    IOFileAttrMark getAttrMark(String tag);

    /**
     * @return how the workbook is shown in the browser, null where it sets nothing of it
     */
    ReportWebAttr getReportWebAttr();

    /**
     * @return how the workbook is shown on mobile devices, null where it sets nothing of it
     */
    ElementCaseMobileAttr getReportMobileAttr();

    /**
     * @return how the workbook fits into the browser window: the attribute its file carries under
     * the tag "ReportFitAttr", null where it carries none
     */
    default com.fr.stable.fun.ReportFitAttrProvider getFitAttr() {
        // WorkBook keys its marks by their xmlTag(), so this string must equal the tag the fit
        // attribute is stored under.
        IOFileAttrMark mark = getAttrMark("ReportFitAttr");
        // A mark of another class under this tag gives null rather than a ClassCastException.
        return mark instanceof com.fr.stable.fun.ReportFitAttrProvider ? (com.fr.stable.fun.ReportFitAttrProvider) mark : null;
    }
}
