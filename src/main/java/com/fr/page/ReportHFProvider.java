package com.fr.page;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A page header or footer: three lists of header/footer elements, left, centre and right.
 */
public interface ReportHFProvider {

    List getLeftList();

    List getCenterList();

    List getRightList();

    /**
     * Paints the header or footer into rect: the left list from the left edge, the centre list
     * centred, the right list up to the right edge.
     *
     * @param firstPage the number the first page of the report shows
     */
    default void paint(Graphics2D g2d, Rectangle2D rect, int paintWidth, int currentPage, int totalPages,
                       int firstPage, boolean isPrint, int resolution) {
        // Numbers shown shift by firstPage - 1, e.g. page 3 of 10 with firstPage 5 shows 7 and 14.
        ReportHFPainter.paint(this, g2d, rect, paintWidth, currentPage + firstPage - 1,
                totalPages + firstPage - 1, resolution);
    }
}
