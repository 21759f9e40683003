package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.fun.IOFileAttrMark;

/**
 * A workbook, a template or a result: its sheets by index and name, its data sets and the
 * attributes its file carries.
 */
public interface FineBook extends TableDataSource {

    int getReportCount();

    Report getReport(int index);

    String getReportName(int index);

    /**
     * @return the sheet at the index where it is one element case, null otherwise
     */
    ECReport getElementCaseReport(int index);

    /**
     * @return the attribute the file carries under the tag, null where there is none
     */
    IOFileAttrMark getAttrMark(String tag);
}
