package com.fr.report.core.calc;

import com.fr.report.cellcase.CellCase;

/**
 * The grid of the cells an expansion made.
 */
public interface AbstractBoxCellCase extends CellCase {

    /**
     * @return the cell covering the place, null where there is none
     */
    BoxCellElement getBox(int row, int column);

    /**
     * Puts the cell at the place, in place of the cells there.
     */
    default void putBox(BoxCellElement box, int row, int column) {
        // The cell carries its own place, so the place is set before add.
        box.setRow(row);
        box.setColumn(column);
        add(box, true);
    }

    /**
     * @return the position of the index among the indexes, -1 where it is not there
     */
    default int calcIndex(int index, int[] indexes) {
        // This is a linear search; where the index appears twice, the first position is returned.
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == index) {
                return i;
            }
        }
        return -1;
    }
}
