package com.fr.report.cellcase;

import com.fr.report.cell.Cell;

import java.util.Iterator;

/**
 * The grid that holds the cells of an element case. A cell covering several columns or rows is
 * found at each place it covers; the iterators give each cell once.
 */
public interface CellCase extends Cloneable {

    /**
     * @return the cell covering the place, null where there is none
     */
    Cell get(int column, int row);

    /**
     * Puts the cell at its place. With {@code override} the cells in the places it covers are
     * removed first, otherwise only those places are taken over.
     */
    void add(Cell cell, boolean override);

    /**
     * Removes the cell covering the place from all the places it covers.
     *
     * @return the cell removed, null where there was none
     */
    Cell removeCell(int column, int row);

    /**
     * @return the cells by rows, then columns
     */
    Iterator cellIterator();

    /**
     * @return the cells that cover any place of the columns {@code column} to
     * {@code column + columnCount - 1} and the rows {@code row} to {@code row + rowCount - 1}
     */
    Iterator intersect(int column, int row, int columnCount, int rowCount);

    /**
     * @return the cells whose top-left place is in the row
     */
    Iterator getRow(int row);

    /**
     * @return the columns up to the right edge of the rightmost cell
     */
    int getColumnCount();

    /**
     * @return the rows up to the bottom edge of the lowest cell
     */
    int getRowCount();

    /**
     * Counts the columns and rows again after cells were removed.
     */
    void recalculate();

    /**
     * Lets a grid that can keep cells out of memory do so past the count of cells.
     */
    void toCache(int maxCellCount, int step, boolean expand);

    /**
     * Redeclared public so callers can clone through the interface, as Object.clone is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
