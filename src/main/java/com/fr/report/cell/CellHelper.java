package com.fr.report.cell;

/**
 * Reads a cell's index along one axis of the grid, and along the other: the row-leading helper
 * takes rows first, the column-leading one columns.
 */
public abstract class CellHelper {

    /**
     * Lets one piece of code walk a grid by rows or by columns. For example, a cell at column 2,
     * row 5 gives index 5 and opposite index 2 here, and the other way round with COL_LEAD_HELPER.
     */
    public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getRow();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getColumn();
        }
    };

    public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getColumn();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getRow();
        }
    };

    /**
     * @return the cell's index along this helper's axis
     */
    public abstract int getIndex(Cell cell);

    /**
     * @return the cell's index along the other axis
     */
    public abstract int getOppositeIndex(Cell cell);
}
