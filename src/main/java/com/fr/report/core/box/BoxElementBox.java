package com.fr.report.core.box;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.calc.NeighborElement;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The box of a template cell in an expansion: it holds the box elements (one per set of parent
 * cells the template cell expands under) and knows the boxes of its parents, its leaders (the
 * boxes whose cells lead its own) and its sons.
 */
public abstract class BoxElementBox implements XMLReadable, Serializable {

    /**
     * Put as the left leader of a box whose formula gave an array, so that the box's cells came
     * from the formula rather than from the cells of a parent.
     */
    public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new BoxElementBox() {
        // -1 is never a real column or row.
        public int getColumnIndex() {
            return -1;
        }

        public int getRowIndex() {
            return -1;
        }

        // Direction 2 and no elements give the mark no leaders and no parent boxes, as long as its
        // leader fields stay unset, so a walk up the leaders stops at it.
        protected int getExpandDirection() {
            return 2;
        }

        public BoxElement[] getSonBoxElement() {
            return new BoxElement[0];
        }
    };

    /**
     * These are public and may be set directly as well as through the setters; a set leader
     * overrides the one worked out from the direction.
     */
    public BoxElementBox upLeadBEB;
    public BoxElementBox leftLeadBEB;
    protected BoxElementBox leftParBEB;
    protected BoxElementBox upParBEB;
    protected BoxElementBox[] sonBEBs;

    /**
     * @return the column of the template cell
     */
    public abstract int getColumnIndex();

    /**
     * @return the row of the template cell
     */
    public abstract int getRowIndex();

    /**
     * @return 0 where the cell expands down, 1 across, 2 not at all
     */
    protected abstract int getExpandDirection();

    /**
     * @return the box elements of the box
     */
    public abstract BoxElement[] getSonBoxElement();

    /**
     * @return the box elements of the box, in their order
     */
    public List getExpandBoxElements() {
        // Arrays.asList gives a fixed-size view on the array: set writes through, while add and
        // remove throw.
        return Arrays.asList(getSonBoxElement());
    }

    /**
     * @return the box whose cells lead the box's cells across: the box itself where it expands
     * across, else that of its up parent box; null where there is none
     */
    public BoxElementBox getUpLeadBEB() {
        // A box that expands across leads itself; otherwise the search climbs the up parents until
        // it finds a leader or reaches the top.
        if (upLeadBEB != null || getExpandDirection() == 1) {
            return upLeadBEB != null ? upLeadBEB : this;
        }
        return getUpParBEB() == null ? null : getUpParBEB().getUpLeadBEB();
    }

    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    /**
     * @return the box whose cells lead the box's cells down: the box itself where it expands
     * down, else that of its left parent box; null where there is none
     */
    public BoxElementBox getLeftLeadBEB() {
        // The same rule applies down the left parents, for boxes that expand down.
        if (leftLeadBEB != null || getExpandDirection() == 0) {
            return leftLeadBEB != null ? leftLeadBEB : this;
        }
        return getLeftParBEB() == null ? null : getLeftParBEB().getLeftLeadBEB();
    }

    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    /**
     * @return the box of the cells the box's elements expand under on the left, found from its
     * first element where it was not set
     */
    public BoxElementBox getLeftParBEB() {
        // The parent is not kept, so an unset parent is worked out again on every call.
        return leftParBEB != null ? leftParBEB : parentBox(true);
    }

    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB != null ? upParBEB : parentBox(false);
    }

    private BoxElementBox parentBox(boolean left) {
        BoxElement[] elements = getSonBoxElement();
        // Only the first element is read, so all elements of a box are taken to share their parent
        // box; with no first element there is none.
        if (elements == null || elements.length == 0 || elements[0] == null) {
            return null;
        }
        NeighborElement parent = left ? elements[0].getLeftNE() : elements[0].getUpNE();
        // A neighbour that is not an analysis cell gives no parent box, so outside analysis only a
        // parent that was set is seen.
        return parent instanceof AnalyCellElement ? ((AnalyCellElement) parent).getBoxElement().getBEB() : null;
    }

    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB = upParBEB;
    }

    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }

    /**
     * @return the kind of analysis the reader may do on the cells of the box (that of its first
     * cell shown for analysis), 0 for none
     */
    public int getAnalysisType() {
        BoxElement[] elements = getSonBoxElement();
        // Null elements are skipped; the first analysis cell in element order decides for the
        // whole box.
        for (int i = 0; elements != null && i < elements.length; i++) {
            Iterator it = elements[i] == null ? null : elements[i].getResultBoxIterator();
            while (it != null && it.hasNext()) {
                Object cell = it.next();
                if (cell instanceof AnalyCellElement) {
                    return ((AnalyCellElement) cell).getAnalysisType();
                }
            }
        }
        return 0;
    }

    /**
     * @return the way the box's cells are sorted: 0 along rows (a box that expands down), 1 along
     * columns (across), 2 either way
     */
    public int getSortType() {
        // The sort type is the direction itself, since 0, 1 and 2 mean the same in both.
        return getExpandDirection();
    }

    /**
     * @return the column name of the group and filter cell of the box, null where it is none
     */
    public String getColName4ADHOCGroup() {
        return null;
    }

    /**
     * A box an expansion makes is never read from a file, so it reads nothing; a box read from a
     * file reads its own elements.
     */
    public void readXML(XMLableReader reader) {
    }
}
