package com.fr.report.core.calc;

/**
 * Reads the result grid along rows or along columns: the mapping of that axis, its cells, and the
 * insertion of lines.
 */
abstract class BoxSelector {

    /**
     * Rows index the grid as grid[row][column]; COLUMN swaps the two indexes, so one walk serves
     * both axes.
     */
    static final BoxSelector ROW = new BoxSelector() {
        void addBoxes(ExpandSheetExecutor.ExpandedCellCase cellCase, java.util.List insertions) {
            // Insertions go to the cell case's row expansion; COLUMN sends them to its columns.
            cellCase.expandRows(insertions);
        }

        // This returns the cell case's own array, not a copy, so writes to it change the mapping.
        int[] getMapping(ExpandSheetExecutor.ExpandedCellCase cellCase) {
            return cellCase.rowMapping;
        }

        BoxCellElement getElement(BoxCellElement[][] grid, int index, int oppositeIndex) {
            return grid[index][oppositeIndex];
        }

        void setElement(BoxCellElement[][] grid, int index, int oppositeIndex, BoxCellElement cell) {
            grid[index][oppositeIndex] = cell;
        }
    };

    static final BoxSelector COLUMN = new BoxSelector() {
        void addBoxes(ExpandSheetExecutor.ExpandedCellCase cellCase, java.util.List insertions) {
            cellCase.expandColumns(insertions);
        }

        int[] getMapping(ExpandSheetExecutor.ExpandedCellCase cellCase) {
            return cellCase.columnMapping;
        }

        BoxCellElement getElement(BoxCellElement[][] grid, int index, int oppositeIndex) {
            return grid[oppositeIndex][index];
        }

        void setElement(BoxCellElement[][] grid, int index, int oppositeIndex, BoxCellElement cell) {
            // The grid is transposed as in getElement, so a cell set here is read back at the same
            // index pair.
            grid[oppositeIndex][index] = cell;
        }
    };

    /**
     * Inserts the lines: each insertion is {before, first line copied, last line copied, times}.
     */
    abstract void addBoxes(ExpandSheetExecutor.ExpandedCellCase cellCase, java.util.List insertions);

    /**
     * @return for each line of the result, the template line it comes from
     */
    abstract int[] getMapping(ExpandSheetExecutor.ExpandedCellCase cellCase);

    abstract BoxCellElement getElement(BoxCellElement[][] grid, int index, int oppositeIndex);

    abstract void setElement(BoxCellElement[][] grid, int index, int oppositeIndex, BoxCellElement cell);
}
