package com.fr.report.elementcase;

import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * What gives a grid of cells and floating elements with the sizes of its columns and rows.
 */
public interface ElementGetter {

    int getColumnCount();

    int getRowCount();

    /**
     * Lengths here are in FU, the unit the element case's XML also stores.
     */
    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    /**
     * @return the cells by rows, then columns
     */
    Iterator cellIterator();

    /**
     * @return the floating elements
     */
    Iterator floatIterator();
}
