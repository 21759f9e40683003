package com.fr.web.core.actions;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * One expanded cell of an analysis group with the cells that expanded under it and the rows and
 * columns they cover, so that the whole block can be moved when the group is sorted.
 */
public class AnalysisElementInfo {

    private AnalyCellElement element;
    private List cells;
    private FT rowRange;
    private FT columnRange;

    public AnalysisElementInfo(AnalyCellElement element, List cells, FT rowRange, FT columnRange) {
        this.element = element;
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.cells = cells;
        this.rowRange = rowRange;
        this.columnRange = columnRange;
    }

    /**
     * @return the cell whose value the block is sorted by
     */
    public AnalyCellElement getElement() {
        return element;
    }

    /**
     * @return the cells of the block, the leading one first
     */
    public List getCells() {
        // The same list that was given, not a copy.
        return cells;
    }

    public FT getRowRange() {
        return rowRange;
    }

    public FT getColumnRange() {
        return columnRange;
    }
}
