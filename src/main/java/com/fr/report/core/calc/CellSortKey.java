package com.fr.report.core.calc;

/**
 * A result cell with the value it is sorted by.
 */
class CellSortKey {

    private final BoxCellElement cell;
    private final Object value;

    CellSortKey(BoxCellElement cell, Object value) {
        this.cell = cell;
        // The value may be null; the comparator puts such keys last.
        this.value = value;
    }

    BoxCellElement getCell() {
        return cell;
    }

    Object getValue() {
        return value;
    }
}
