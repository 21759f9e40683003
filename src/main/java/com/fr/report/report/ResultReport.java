package com.fr.report.report;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * A sheet of a result workbook.
 */
public interface ResultReport extends Report {

    /** Stands for a sheet not run yet. */
    ResultReport EMPTY = new PageRWorkSheet();

    /**
     * The result workbook the sheet is in, as set through setResultWorkBook.
     */
    ResultWorkBook getResultWorkBook();

    void setResultWorkBook(ResultWorkBook resultBook);

    int getRowCount();

    int getColumnCount();
}
