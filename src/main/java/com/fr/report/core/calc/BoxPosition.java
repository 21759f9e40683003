package com.fr.report.core.calc;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of the result grid and the cells expanded there. The template cell's first and last row
 * and column are mapped to the result grid; {@code columnSpan} and {@code rowSpan} are the row and
 * the column a cell that does not expand is put at.
 */
class BoxPosition {

    final int primaryEnd;
    final int secondaryEnd;
    final int columnSpan;
    final int rowSpan;
    final int columnPrimary;
    final int rowPrimary;
    final int columnSecondary;
    final int rowSecondary;
    final List<BoxCellElement> cells = new ArrayList<BoxCellElement>();
    /**
     * This is the same list as cells, not a copy, so adding to either adds to both.
     */
    final List<BoxCellElement> boxes = cells;

    BoxPosition(int column, int row, int startColumn, int startRow, int endColumn, int endRow) {
        // Values are assigned in pairs: primaryEnd holds the same value as rowSpan, and
        // secondaryEnd the same as columnSpan.
        this.primaryEnd = this.rowSpan = column;
        this.secondaryEnd = this.columnSpan = row;
        this.columnPrimary = startColumn;
        this.rowPrimary = startRow;
        this.columnSecondary = endColumn;
        this.rowSecondary = endRow;
    }

    void addCells(List<BoxCellElement> list) {
        // A null list adds nothing.
        if (list != null) {
            cells.addAll(list);
        }
    }
}
