package com.fr.report.cell.cellattr.core;

import com.fr.main.workbook.ResultWorkBook;

import java.io.Serializable;

/**
 * The value of a cell whose sub-report was executed: the sub-report's result.
 */
public class ResultSubReport implements Serializable {

    /**
     * Serializing this needs the result workbook to be serializable too.
     */
    private final ResultWorkBook resultWorkBook;

    public ResultSubReport(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }
}
