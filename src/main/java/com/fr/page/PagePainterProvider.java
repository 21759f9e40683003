package com.fr.page;

import com.fr.base.DynamicNumberList;

/**
 * Paints the parts of a page: the cells and the floating elements of each part, placed at the
 * part's offset.
 */
public interface PagePainterProvider {

    /**
     * Paints the cells of the part.
     *
     * @param columns the pixel widths of the part's columns
     * @param rows    the pixel heights of the part's rows
     * @param x       the pixel distance of the part from the left of the content
     * @param y       the pixel distance of the part from the top of the content
     */
    void prepareCell(ClippedPageProvider clippedPage, DynamicNumberList columns, DynamicNumberList rows, int x, int y);

    /**
     * Paints the floating elements of the part.
     */
    void prepareFloat(ClippedPageProvider clippedPage, DynamicNumberList columns, DynamicNumberList rows, int x, int y);
}
