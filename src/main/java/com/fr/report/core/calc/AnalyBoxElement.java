package com.fr.report.core.calc;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A box element of a report viewed for analysis: it gives its cells, its place in its box and
 * the cells it expands under, and its up parent cell knows it as a son.
 */
public class AnalyBoxElement extends ExpandBoxElement {

    public AnalyBoxElement(CalcEnvironment leftPE, CalcEnvironment upPE) {
        super(leftPE, upPE);
    }

    public void setUpPE(CalcEnvironment upPE) {
        super.setUpPE(upPE);
        if (upPE instanceof AnalyExpandCellElement) {
            ((AnalyExpandCellElement) upPE).upSonBes.add(this);
        } else if (upPE instanceof AnalyRowExtendCellElement) {
            ((AnalyRowExtendCellElement) upPE).upSonBes.add(this);
        }
    }

    public int getBEIndex() {
        return getBEB() == null ? -1 : getBEB().getSons().indexOf(this);
    }

    public Iterator getResultBoxIterator() {
        return resultCEs == null ? Collections.emptyList().iterator() : resultCEs.iterator();
    }

    public int getResultBoxSize() {
        return resultCEs == null ? 0 : resultCEs.size();
    }

    public NeighborElement getLeftNE() {
        return leftPE instanceof NeighborElement ? (NeighborElement) leftPE : null;
    }

    public NeighborElement getUpNE() {
        return upPE instanceof NeighborElement ? (NeighborElement) upPE : null;
    }

    /**
     * @return 1 (the reader may sort it) where the cell's box has a leader to sort by, else 0
     */
    static int analysisTypeOf(BoxCellElement cell) {
        BoxElementBox box = cell.getBeFrom() == null ? null : cell.getBeFrom().getBEB();
        return box != null && (box.getLeftLeadBEB() != null || box.getUpLeadBEB() != null) ? 1 : 0;
    }

    /**
     * @return the cells of the box elements that expand under the cell, on its left and above
     */
    static List sonCellsOf(BoxCellElement cell, List upSonBes) {
        List cells = new ArrayList();
        List sonBes = new ArrayList();
        if (cell.getLeftSonBes() != null) {
            sonBes.addAll(cell.getLeftSonBes());
        }
        sonBes.addAll(upSonBes);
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
}
