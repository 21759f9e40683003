package com.fr.calculate.cell;

/**
 * A template cell as a calculation sees it: its place and the columns and rows it covers.
 */
public interface CellProvider {

    /**
     * Place in the template; the spans count the columns and rows the cell covers.
     */
    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();
}
