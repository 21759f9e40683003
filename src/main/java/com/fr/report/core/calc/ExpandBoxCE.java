package com.fr.report.core.calc;

/**
 * A result cell that stands for rows of a data set, which can be set.
 */
public interface ExpandBoxCE extends BoxCellElement {

    /**
     * The rows stand for rows of the data set the cell takes.
     */
    void setRows(int[] rows);
}
