package com.fr.report.core.reserve;

import com.fr.report.cell.CellElement;

/**
 * A result cell that a formula depends on or that depends on a formula, with the index of the
 * sheet it is in.
 */
public class RelationElem {

    private final CellElement cell;
    private final int sheetIndex;

    public RelationElem(CellElement cell, int sheetIndex) {
        this.cell = cell;
        // The index tells cells of different sheets apart, since a formula may name another
        // sheet's cells.
        this.sheetIndex = sheetIndex;
    }

    public CellElement getCell() {
        return cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }
}
