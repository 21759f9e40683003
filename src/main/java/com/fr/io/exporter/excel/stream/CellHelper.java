package com.fr.io.exporter.excel.stream;

import com.fr.report.cell.CellElement;

/**
 * A cell of the report with the place it takes on the sheet.
 */
public class CellHelper {

    private CellElement cell;
    /**
     * This is the place on the sheet. It is kept apart from the cell's own column and row, which
     * are those of the report.
     */
    private CellPosition realPosition;

    public CellHelper(CellElement cell, CellPosition realPosition) {
        this.cell = cell;
        this.realPosition = realPosition;
    }

    public CellElement getCell() {
        return cell;
    }

    public CellPosition getRealPosition() {
        return realPosition;
    }
}
