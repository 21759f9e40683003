package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;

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

    /**
     * @return the widths of the columns in pixels
     */
    DynamicNumberList getColumnWidthDynamicPixList();

    /**
     * @return the heights of the rows in pixels
     */
    DynamicNumberList getRowHeightDynamicPixList();

    /**
     * @return the width in pixels of span columns from column (those past the last count none)
     */
    default int getColumnWidth(int column, int span) {
        int width = 0;
        // Clamped to the existing columns: with 5 columns, column 3 and span 4 count columns 3 and
        // 4, column -1 and span 3 count columns 0 and 1; a span of 0 or less gives 0.
        for (int i = Math.max(column, 0); i < Math.min(column + span, getColumnCount()); i++) {
            width += getColumnPixWidth(i);
        }
        return width;
    }

    /**
     * @return the height in pixels of span rows from row (those past the last count none)
     */
    default int getRowPixHeight(int row, int span) {
        int height = 0;
        // Clamped like the columns: rows before 0 or from getRowCount() on count nothing.
        for (int i = Math.max(row, 0); i < Math.min(row + span, getRowCount()); i++) {
            height += getRowPixHeight(i);
        }
        return height;
    }

    /**
     * @return the width of all the columns in pixels
     */
    default int getColWidth() {
        return getColumnWidth(0, getColumnCount());
    }

    /**
     * @return the height of all the rows in pixels
     */
    default int getRowHeight() {
        // Goes through getRowPixHeight(row, span), so an override of that changes this total too.
        return getRowPixHeight(0, getRowCount());
    }
}
