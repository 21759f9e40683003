package com.fr.web.output;

import com.fr.base.chart.BaseChartPainter;
import com.fr.page.ClippedPageProvider;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;

/**
 * Writes a page out in the form T (an HTML tag, a JSON object): the pages hand their parts to it.
 */
public interface Outlet<T> {

    /**
     * Writes a part of a page made of cells into the parent.
     *
     * @param id the id of the part's page
     * @return the parent
     */
    T clippedPageOutput(ClippedPageProvider page, T parent, String id, NodeVisitor visitor) throws Exception;

    /**
     * Writes a part of a page that is one chart into the parent.
     *
     * @return the parent
     */
    T chartOutput(ClippedPageProvider page, T parent, BaseChartPainter painter, Dimension box, NodeVisitor visitor) throws Exception;
}
