package com.fr.page;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * A part of a report page that a page cut holds: where it lies on the page, its place among the
 * parts of the page, and the numbers of the page it is on.
 */
public abstract class ClippedPage implements ClippedPageProvider {

    /** The pixels an inch its pixel sizes are measured at. */
    protected int resolution = 96;
    protected FU offsetX;
    protected FU offsetY;
    protected int columnIndex;
    protected int rowIndex;
    /**
     * A part never numbered counts as page 1 of 1, and its report's first page shows 1.
     */
    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;
    protected int firstPageNumber = 1;

    /**
     * @param xOffset     the distance of the part from the left of the page's content
     * @param yOffset     the distance of the part from the top of the page's content
     * @param columnIndex the column of the part among the parts of its page, from 0
     * @param rowIndex    the row of the part among the parts of its page, from 0
     */
    protected ClippedPage(UNIT xOffset, UNIT yOffset, int columnIndex, int rowIndex) {
        // The offsets are turned into FU once, so the getters do not depend on the unit that was
        // passed in.
        this.offsetX = FU.getInstance(xOffset.toFU());
        this.offsetY = FU.getInstance(yOffset.toFU());
        // For example, on a page cut into two by two parts, the lower right part has column 1 and
        // row 1.
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
    }

    public FU getOffsetX() {
        return offsetX;
    }

    public FU getOffsetY() {
        return offsetY;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * @return the number of the page the part is on among the pages of its report, from 1
     */
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    /**
     * @return the number of pages of its report
     */
    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    /**
     * @return the number the first page of its report shows
     */
    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    /**
     * This sets only the number the report starts from; the part's own currentPageNumber is left
     * unchanged.
     */
    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }
}
