package com.fr.report.cell;

/**
 * A result cell of a report being filled in: it may have been deleted with its row or column.
 */
public interface WriteCellElement extends ResultCellElement, DynamicAttrElem, PresentValueElem {

    /**
     * @return true where the reader deleted the row or column of the cell
     */
    boolean isDel();

    /**
     * @return true where the deleted line is the cell's column, false where it is its row
     */
    boolean isColDel();
}
