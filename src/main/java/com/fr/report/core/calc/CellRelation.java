package com.fr.report.core.calc;

import com.fr.report.cell.CellElement;
import com.fr.report.core.A.N;
import com.fr.report.core.reserve.RelationElem;

import java.util.List;

/**
 * The links a result cell's formula makes: the cells it reads and the cells that read it.
 */
public class CellRelation extends N {

    /**
     * Adds the cells of the sheet at the index to those the cell is worked out from.
     */
    public void addLinks(List cells, int sheetIndex) {
        for (int i = 0; i < cells.size(); i++) {
            // Each element of the list must be a CellElement, or the cast throws; all of them take
            // the one sheet index given.
            from.add(new RelationElem((CellElement) cells.get(i), sheetIndex));
        }
    }

    /**
     * Adds the cell of the sheet at the index to those worked out from the cell.
     */
    public void addLink(CellElement cell, int sheetIndex) {
        to.add(new RelationElem(cell, sheetIndex));
    }
}
