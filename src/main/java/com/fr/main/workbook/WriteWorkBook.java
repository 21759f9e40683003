package com.fr.main.workbook;

import com.fr.main.FineBook;
import com.fr.report.report.WriteECReport;

/**
 * The result workbook of a template being filled in.
 */
public interface WriteWorkBook extends FineBook {

    /**
     * @return the sheet at the index that is filled in
     */
    WriteECReport getWriteReport(int index);
}
