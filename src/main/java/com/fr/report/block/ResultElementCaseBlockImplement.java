package com.fr.report.block;

import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;

/**
 * The element case a run made: the grid the run built, and for each of its rows and columns the
 * template row and column it came from.
 */
public class ResultElementCaseBlockImplement extends AbstractElementCase implements ResultElementCase {

    /**
     * Both start as empty arrays rather than null, so a case that was never mapped gives
     * zero-length arrays.
     */
    private int[] rowMapping = new int[0];
    private int[] columnMapping = new int[0];

    public void setCellCase(CellCase cellCase) {
        this.cellcase = cellCase;
    }

    public CellCase getCellCase() {
        return cellcase;
    }

    public void recalculateCellCase() {
        cellcase.recalculate();
    }

    public int[] getRowMappingArray() {
        return rowMapping;
    }

    public void setRowMappingArray(int[] rowMapping) {
        // The array is kept as given, not copied, so later changes the caller makes to it show
        // here.
        this.rowMapping = rowMapping;
    }

    public int[] getColumnMappingArray() {
        return columnMapping;
    }

    public void setColumnMappingArray(int[] columnMapping) {
        this.columnMapping = columnMapping;
    }
}
