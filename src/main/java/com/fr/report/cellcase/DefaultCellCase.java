package com.fr.report.cellcase;

import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A grid of cells in an array of rows, each grown as cells come.
 */
public class DefaultCellCase implements CellCase, Serializable {

    /**
     * Rows may be null or of unequal lengths; every read checks both before indexing.
     */
    private Cell[][] grid = new Cell[0][];
    private int columnCount;
    private int rowCount;

    public Cell get(int column, int row) {
        // Places outside the grid, negative ones included, give null rather than throwing.
        return row >= 0 && row < grid.length && grid[row] != null && column >= 0 && column < grid[row].length
                ? grid[row][column] : null;
    }

    public void add(Cell cell, boolean override) {
        // A null cell or one at a negative place is dropped without notice.
        if (cell == null || cell.getColumn() < 0 || cell.getRow() < 0) {
            return;
        }
        // A span of zero or less counts as 1, so every cell takes at least its own place.
        int endColumn = cell.getColumn() + Math.max(1, cell.getColumnSpan());
        int endRow = cell.getRow() + Math.max(1, cell.getRowSpan());
        // Removes whole cells that reach into the area, their places outside it included; without
        // override only the area's places are overwritten.
        if (override) {
            for (int r = cell.getRow(); r < endRow; r++) {
                for (int c = cell.getColumn(); c < endColumn; c++) {
                    removeCell(c, r);
                }
            }
        }
        if (endRow > grid.length) {
            // Growth at least doubles, e.g. 4 rows and a cell ending at row 5 give 8 rows.
            grid = Arrays.copyOf(grid, Math.max(endRow, grid.length * 2));
        }
        for (int r = cell.getRow(); r < endRow; r++) {
            if (grid[r] == null || grid[r].length < endColumn) {
                // A new row is sized exactly to the cell; a short existing row at least doubles.
                grid[r] = grid[r] == null ? new Cell[endColumn] : Arrays.copyOf(grid[r], Math.max(endColumn, grid[r].length * 2));
            }
            // Every covered place holds the same cell object, so get finds it from any of them.
            Arrays.fill(grid[r], cell.getColumn(), endColumn, cell);
        }
        // The counts only grow here; removing cells leaves them until recalculate.
        columnCount = Math.max(columnCount, endColumn);
        rowCount = Math.max(rowCount, endRow);
    }

    public Cell removeCell(int column, int row) {
        Cell cell = get(column, row);
        if (cell != null) {
            for (int r = cell.getRow(); r < cell.getRow() + Math.max(1, cell.getRowSpan()); r++) {
                for (int c = cell.getColumn(); c < cell.getColumn() + Math.max(1, cell.getColumnSpan()); c++) {
                    // Only places still holding this cell are cleared, so cells that took over
                    // some of its places are kept.
                    if (get(c, r) == cell) {
                        grid[r][c] = null;
                    }
                }
            }
        }
        return cell;
    }

    public Iterator cellIterator() {
        // Counts that stay high after removals only add empty places to scan.
        return intersect(0, 0, columnCount, rowCount);
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        List cells = new ArrayList();
        int startColumn = Math.max(column, 0);
        int startRow = Math.max(row, 0);
        // The end is taken from the unclamped start, so a range at column -2 of 5 columns covers
        // columns 0 to 2.
        for (int r = startRow; r < row + rowCount && r < grid.length; r++) {
            for (int c = startColumn; c < column + columnCount && grid[r] != null && c < grid[r].length; c++) {
                Cell cell = grid[r][c];
                // a cell counts at the first place it covers inside the range
                if (cell != null && c == Math.max(cell.getColumn(), startColumn) && r == Math.max(cell.getRow(), startRow)) {
                    cells.add(cell);
                }
            }
        }
        return iterator(cells);
    }

    public Iterator getRow(int row) {
        List cells = new ArrayList();
        for (int c = 0; row >= 0 && row < grid.length && grid[row] != null && c < grid[row].length; c++) {
            Cell cell = grid[row][c];
            // Only the top-left place counts, so a cell spanning rows appears in its first row
            // alone.
            if (cell != null && cell.getColumn() == c && cell.getRow() == row) {
                cells.add(cell);
            }
        }
        return iterator(cells);
    }

    /**
     * @return an iterator over the cells whose remove takes the cell out of the grid
     */
    private Iterator iterator(final List cells) {
        return new Iterator() {
            private int index;

            public boolean hasNext() {
                return index < cells.size();
            }

            public Object next() {
                return cells.get(index++);
            }

            public void remove() {
                // Removes the cell last returned from the grid; the list is a snapshot, so the
                // iteration goes on.
                Cell cell = (Cell) cells.get(index - 1);
                removeCell(cell.getColumn(), cell.getRow());
            }
        };
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void recalculate() {
        columnCount = 0;
        rowCount = 0;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; grid[r] != null && c < grid[r].length; c++) {
                if (grid[r][c] != null) {
                    columnCount = Math.max(columnCount, c + 1);
                    // Rows are scanned upward, so the last row holding a cell sets the count.
                    rowCount = r + 1;
                }
            }
        }
    }

    /**
     * Keeps every cell in memory, as a template's grid is small.
     */
    public void toCache(int maxCellCount, int step, boolean expand) {
    }

    /**
     * @return a grid of copies of the cells
     */
    public Object clone() throws CloneNotSupportedException {
        // Rebuilt through add, so each copied cell fills all the places it spans as one object.
        DefaultCellCase cloned = new DefaultCellCase();
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            Cell cell = (Cell) it.next();
            // Cells that are not CellElements are shared with the clone, not copied.
            cloned.add(cell instanceof CellElement ? (Cell) ((CellElement) cell).clone() : cell, false);
        }
        return cloned;
    }
}
