package com.fr.report.core.calc;

import java.util.Collections;
import java.util.Iterator;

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
        // The element registers with its up parent cell so that cell can reach this element's
        // cells; a parent that is not an analysis cell keeps no such list.
        if (upPE instanceof AnalyExpandCellElement) {
            ((AnalyExpandCellElement) upPE).upSonBes.add(this);
        }
    }

    public int getBEIndex() {
        // This gives -1 where the element has no box or is not among its sons.
        return getBEB() == null ? -1 : getBEB().getSons().indexOf(this);
    }

    public Iterator getResultBoxIterator() {
        // This is never null, so callers walk it without a check.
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
}
