package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.unit.FU;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;

/**
 * The part of an element case a page shows: its rows and columns counted from the page's first,
 * the cells on them placed so and cut to the page, and the floating elements that start on it.
 */
public interface ClippedPageProvider extends ElementGetter {

    /**
     * Hands the part to the outlet, which writes it into ret.
     *
     * @param filePath the id of the page written (the path of a file written to)
     * @return what the outlet returns
     */
    <T> T output(Outlet<T> outlet, T ret, Repository repository, String filePath, NodeVisitor visitor) throws Exception;

    /**
     * @return the distance of the part from the left of the page's content
     */
    FU getOffsetX();

    /**
     * @return the distance of the part from the top of the page's content
     */
    FU getOffsetY();

    /**
     * @return the width of the part in pixels
     */
    int getContentWidth();

    /**
     * @return the height of the part in pixels
     */
    int getContentHeight();

    /**
     * @return the pixel widths of the part's columns
     */
    DynamicNumberList getColumnWidthDynamicPixList();

    /**
     * @return the pixel heights of the part's rows
     */
    DynamicNumberList getRowHeightDynamicPixList();

    /**
     * Paints the part with the painter: its cells, then its floating elements, at its offset.
     *
     * @param resolution the pixels an inch
     */
    void paintPage(PagePainterProvider painterPro, java.awt.Graphics2D g2, int resolution);
}
