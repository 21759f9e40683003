package com.fr.web.core.reportcase;

import java.util.Iterator;

/**
 * The grid of cells a web page writes: its rows and columns with their pixel sizes and the cells
 * beginning in each row.
 */
public interface WebReportCase {

    int getColumnCount();

    int getRowCount();

    /**
     * @return the width of the column in pixels
     */
    int getColumnPixWidth(int column);

    /**
     * @return the height of the row in pixels
     */
    int getRowPixHeight(int row);

    /**
     * @return the cells that begin in the row, by column
     */
    Iterator getRow(int row);
}
