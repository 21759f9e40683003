package com.fr.report.core.calc;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cell of a report viewed for analysis, expanded from a template cell.
 */
public class AnalyExpandCellElement extends ExpandCellElement implements AnalyCellElement {

    private static final long serialVersionUID = 1L;

    /**
     * The box elements that have the cell as their up parent.
     */
    List upSonBes = new ArrayList();

    AnalyExpandCellElement(Object value, ExpandBoxElement beFrom) {
        super(value, beFrom);
    }

    /**
     * @return 1 (the reader may sort it) where the cell's box has a leader to sort by, else 0
     */
    public int getAnalysisType() {
        BoxElementBox box = getBeFrom() == null ? null : getBeFrom().getBEB();
        return box != null && (box.getLeftLeadBEB() != null || box.getUpLeadBEB() != null) ? 1 : 0;
    }

    public int getSortType() {
        // This expects a box element that has a box; unlike getAnalysisType, it has no null check.
        return getBeFrom().getBEB().getSortType();
    }

    public BoxElement getBoxElement() {
        return getBeFrom();
    }

    public int getSonBoxCESize() {
        return sonCells().size();
    }

    /**
     * The list is rebuilt on each call; the index runs from 0 up to below getSonBoxCESize().
     */
    public AnalyCellElement getSonBoxCE(int index) {
        return (AnalyCellElement) sonCells().get(index);
    }

    /**
     * @return the cells of the box elements that expand under the cell, on its left and above
     */
    private List sonCells() {
        // Left sons come before up sons. Cells that are not analysis cells are left out, and
        // getSonBoxCESize counts the same way.
        List sonBes = new ArrayList();
        if (getLeftSonBes() != null) {
            sonBes.addAll(getLeftSonBes());
        }
        sonBes.addAll(upSonBes);
        List cells = new ArrayList();
        for (int i = 0; i < sonBes.size(); i++) {
            Iterator it = ((ExpandBoxElement) sonBes.get(i)).getResultBoxIterator();
            while (it.hasNext()) {
                Object son = it.next();
                if (son instanceof AnalyCellElement) {
                    cells.add(son);
                }
            }
        }
        return cells;
    }

    /**
     * A cell's neighbours are those of the box element it came from.
     */
    public NeighborElement getLeftNE() {
        return getBeFrom().getLeftNE();
    }

    public NeighborElement getUpNE() {
        return getBeFrom().getUpNE();
    }
}
