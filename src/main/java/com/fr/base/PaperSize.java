package com.fr.base;

import com.fr.stable.AssistUtils;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The width and height of a paper.
 */
public class PaperSize implements Serializable, Cloneable {

    /**
     * These constants are shared objects with setters. A setter called on one changes it for every
     * user, so clone a constant before changing it. Note has the same numbers as Letter, so the
     * two are equal. Ledger is Tabloid with width and height swapped.
     */
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(new MM(297), new MM(420));
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new MM(210), new MM(297));
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(new MM(148), new MM(210));
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(new MM(105), new MM(148));
    public static final PaperSize PAPERSIZE_B4 = new PaperSize(new MM(250), new MM(353));
    public static final PaperSize PAPERSIZE_B5_JIS = new PaperSize(new MM(182), new MM(257));
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(new MM(215.9f), new MM(279.4f));
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(new MM(139.7f), new MM(215.9f));
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(new MM(215.9f), new MM(355.6f));
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(new MM(431.8f), new MM(279.4f));
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(new MM(279.4f), new MM(431.8f));
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(new MM(215.9f), new MM(279.4f));

    private UNIT width;
    private UNIT height;

    /**
     * An A4 paper.
     */
    public PaperSize() {
        // This makes a new object with the A4 numbers. It equals PAPERSIZE_A4 but is a separate
        // object, so changing it leaves the constant as it is.
        this(new MM(210), new MM(297));
    }

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow and shares the width and height objects. A setter replaces the
        // object, so it changes one copy only.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof PaperSize && AssistUtils.equals(width, ((PaperSize) obj).width)
                && AssistUtils.equals(height, ((PaperSize) obj).height);
    }

    public int hashCode() {
        return AssistUtils.hashCode(width, height);
    }
}
