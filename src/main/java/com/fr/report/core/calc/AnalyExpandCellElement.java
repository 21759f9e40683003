package com.fr.report.core.calc;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;

import java.util.ArrayList;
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

    public int getAnalysisType() {
        return AnalyBoxElement.analysisTypeOf(this);
    }

    public int getSortType() {
        return getBeFrom().getBEB().getSortType();
    }

    public BoxElement getBoxElement() {
        return getBeFrom();
    }

    public int getSonBoxCESize() {
        return AnalyBoxElement.sonCellsOf(this, upSonBes).size();
    }

    public AnalyCellElement getSonBoxCE(int index) {
        return (AnalyCellElement) AnalyBoxElement.sonCellsOf(this, upSonBes).get(index);
    }

    public NeighborElement getLeftNE() {
        return getBeFrom().getLeftNE();
    }

    public NeighborElement getUpNE() {
        return getBeFrom().getUpNE();
    }
}
