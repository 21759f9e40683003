package com.fr.web.output;

import com.fr.base.chart.BaseChartPainter;
import com.fr.page.ClippedPageProvider;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;

/**
 * An outlet that writes its whole result; one that writes no parts of pages refuses them.
 */
public abstract class AbstractOutlet<T> implements Outlet<T> {

    /**
     * @return the result written out
     */
    public abstract T out() throws Exception;

    /**
     * Writes the result into the parent; an outlet that makes its result itself returns that.
     */
    public T out(T parent) throws Exception {
        // The parent is not used: the result is made anew, as out() makes it.
        return out();
    }

    /**
     * Outlets that write parts of pages override this; the default always throws.
     */
    public T clippedPageOutput(ClippedPageProvider page, T parent, String id, NodeVisitor visitor) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " writes no parts of pages");
    }

    /**
     * Outlets that write charts override this; the default always throws, naming the class that
     * refused.
     */
    public T chartOutput(ClippedPageProvider page, T parent, BaseChartPainter painter, Dimension box, NodeVisitor visitor) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " writes no charts of pages");
    }
}
