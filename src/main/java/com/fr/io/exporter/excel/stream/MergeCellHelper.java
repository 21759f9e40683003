package com.fr.io.exporter.excel.stream;

import com.fr.report.cell.CellElement;

/**
 * A merged region of the sheet that spans rows, with the cell it was made from; the bounds are
 * inclusive.
 */
public class MergeCellHelper {

    private CellHelper cellHelper;
    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;

    /**
     * Rows come before columns. A region over rows 3 to 5 has firstRow 3 and lastRow 5.
     */
    public MergeCellHelper(CellHelper cellHelper, int firstRow, int lastRow, int firstCol, int lastCol) {
        this.cellHelper = cellHelper;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstCol = firstCol;
        this.lastCol = lastCol;
    }

    public CellElement getCell() {
        return cellHelper.getCell();
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getLastCol() {
        return lastCol;
    }
}
