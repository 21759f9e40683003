package com.fr.report.cell;

/**
 * A cell of a grid: its column and row from 0 and how many columns and rows it covers.
 */
public interface Cell {

    int getColumn();

    int getRow();

    /**
     * A cell on its own column only has a span of 1, not 0.
     */
    int getColumnSpan();

    int getRowSpan();
}
