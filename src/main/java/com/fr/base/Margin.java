package com.fr.base;

import com.fr.stable.AssistUtils;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The four margins of a page.
 */
public class Margin implements Serializable, Cloneable {

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    public Margin() {
        // A margin with no arguments is zero on all four sides.
        this(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public Margin clone() throws CloneNotSupportedException {
        // The copy shares the four UNIT objects; the setters replace rather than change them, so
        // setting a side of the copy leaves this margin as it was.
        return (Margin) super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) obj;
        // Equal by value side by side; hashCode uses the same four sides, so equal margins hash
        // alike.
        return AssistUtils.equals(top, m.top) && AssistUtils.equals(left, m.left)
                && AssistUtils.equals(bottom, m.bottom) && AssistUtils.equals(right, m.right);
    }

    public int hashCode() {
        return AssistUtils.hashCode(top, left, bottom, right);
    }

    public String toString() {
        // Sides print in the order top, left, bottom, right, e.g. "Margin[t,l,b,r]".
        return "Margin[" + top + "," + left + "," + bottom + "," + right + "]";
    }
}
