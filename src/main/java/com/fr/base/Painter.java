package com.fr.base;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * A cell value that draws itself (a chart, a bar code, ...) rather than being shown as text.
 */
public interface Painter {

    /**
     * Writes the value into the cell's tag for a web page.
     *
     * @param repo   the repository of the request, for the browser and the resolution
     * @param width  the width of the cell in pixels
     * @param height the height of the cell in pixels
     * @param style  the style of the cell
     * @param tag    the tag of the cell
     */
    void paintTag(Repository repo, int width, int height, Style style, Tag tag);
}
