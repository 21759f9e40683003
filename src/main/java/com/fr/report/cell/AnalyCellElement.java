package com.fr.report.cell;

import com.fr.report.core.box.BoxElement;
import com.fr.report.core.calc.NeighborElement;

/**
 * A result cell of a report viewed for analysis: it knows the box element it came from, its left
 * and up neighbours, the cells that expanded under it and how the reader sorts it.
 */
public interface AnalyCellElement extends ResultCellElement, NeighborElement, WidgetAttrElem {

    /**
     * @return the kind of analysis the reader may do on the cell, 0 for none
     */
    int getAnalysisType();

    /**
     * @return the way the cells of the cell's box may be sorted: 0 along rows, 1 along columns, 2
     * either way
     */
    int getSortType();

    BoxElement getBoxElement();

    /**
     * Sons are indexed from 0 to getSonBoxCESize() - 1, each a cell that expanded under this one.
     */
    int getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int index);
}
