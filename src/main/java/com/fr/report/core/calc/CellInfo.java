package com.fr.report.core.calc;

/**
 * The place of a template cell: its first and last column and row, and where it stands now.
 */
public class CellInfo {

    final int startColumn;
    final int startRow;
    final int endColumn;
    final int endRow;
    /**
     * The column the cell came from in the template.
     */
    final int originColumn;
    final int column;
    final int row;

    CellInfo(int column, int row, int columnSpan, int rowSpan) {
        this.startColumn = column;
        this.startRow = row;
        // A span of 1 ends where it starts; column 2 with a span of 3 covers columns 2 to 4.
        this.endColumn = column + columnSpan - 1;
        this.endRow = row + rowSpan - 1;
        this.originColumn = column;
        this.column = column;
        this.row = row;
    }
}
