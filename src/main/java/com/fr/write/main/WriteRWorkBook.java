package com.fr.write.main;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;

import java.util.Map;

/**
 * The result book of a template being filled in: its element-case sheets take the values the
 * reader enters.
 */
public class WriteRWorkBook extends ResultWorkBook implements WriteWorkBook {

    /**
     * @param cachedAttribute what the write actor keeps over the execution; the book keeps nothing
     *                        of it
     */
    public WriteRWorkBook(Map cachedAttribute) {
        super();
    }

    /**
     * @return the sheet at the index where it is filled in, null where it is not (an empty sheet)
     */
    public WriteECReport getWriteReport(int index) {
        ResultReport report = getResultReport(index);
        // Any sheet that is not a WriteECReport, null included, gives null, so callers must check
        // before use.
        return report instanceof WriteECReport ? (WriteECReport) report : null;
    }
}
