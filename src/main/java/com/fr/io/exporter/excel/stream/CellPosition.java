package com.fr.io.exporter.excel.stream;

/**
 * Where a cell lies on the sheet: its first column and row and how many it spans.
 */
public class CellPosition {

    private int column;
    /**
     * A span counts the first column or row too. Column 2 with span 3 ends at column 4.
     */
    private int columnSpan;
    private int row;
    private int rowSpan;

    public CellPosition(int column, int columnSpan, int row, int rowSpan) {
        this.column = column;
        this.columnSpan = columnSpan;
        this.row = row;
        this.rowSpan = rowSpan;
    }

    public int getColumn() {
        return column;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRow() {
        return row;
    }

    public int getRowSpan() {
        return rowSpan;
    }
}
