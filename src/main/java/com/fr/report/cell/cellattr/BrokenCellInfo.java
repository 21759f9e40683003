package com.fr.report.cell.cellattr;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Where the part of a cell that a page edge cut is painted: the whole cell is painted shifted by
 * the part left on earlier pages and clipped to the part on this page.
 */
public class BrokenCellInfo implements Serializable {

    private final Rectangle paintInfo;
    private final Rectangle clipInfo;
    private final Object oriValue;

    /**
     * @param paintInfo the shift of the whole cell against its place on the page (the part cut off,
     *                  negative) and the size of the whole cell, in pixels
     * @param clipInfo  the part on this page within the whole cell, in pixels
     * @param oriValue  the value of the whole cell
     */
    public BrokenCellInfo(Rectangle paintInfo, Rectangle clipInfo, Object oriValue) {
        // For example, take a cell 100 px tall with 30 px on the page before. Then paintInfo is
        // (0, -30, w, 100) and clipInfo is (0, 30, w, 70).
        this.paintInfo = paintInfo;
        this.clipInfo = clipInfo;
        this.oriValue = oriValue;
    }

    public Rectangle getPaintInfo() {
        return paintInfo;
    }

    public Rectangle getClipInfo() {
        return clipInfo;
    }

    public Object getOriValue() {
        return oriValue;
    }
}
