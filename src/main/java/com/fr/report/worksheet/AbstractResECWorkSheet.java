package com.fr.report.worksheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ResultECReport;

/**
 * The result of running an element-case sheet: the grid the run built, in a result workbook.
 */
public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

    protected AbstractResECWorkSheet() {
        super(new ResultElementCaseBlockImplement());
    }

    public ResultElementCaseBlockImplement getBlock() {
        // The constructor hands the base a ResultElementCaseBlockImplement, and this cast relies
        // on the block staying one.
        return (ResultElementCaseBlockImplement) block;
    }

    public ResultWorkBook getResultWorkBook() {
        // A book set on the base that is not a ResultWorkBook fails here with a
        // ClassCastException.
        return (ResultWorkBook) getBook();
    }

    public void setResultWorkBook(ResultWorkBook resultBook) {
        setBook(resultBook);
    }

    public void setCellCase(CellCase cellCase) {
        getBlock().setCellCase(cellCase);
    }

    public CellCase getCellCase() {
        return getBlock().getCellCase();
    }

    public void recalculateCellCase() {
        getBlock().recalculateCellCase();
    }

    public int[] getRowMappingArray() {
        // The mapping arrays live in the block. The sheet keeps no field of its own for them.
        return getBlock().getRowMappingArray();
    }

    public void setRowMappingArray(int[] rowMapping) {
        getBlock().setRowMappingArray(rowMapping);
    }

    public int[] getColumnMappingArray() {
        return getBlock().getColumnMappingArray();
    }

    public void setColumnMappingArray(int[] columnMapping) {
        getBlock().setColumnMappingArray(columnMapping);
    }
}
