package com.fr.report.core.A;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a result cell with formulas: the cells it is worked out from ({@link #A}) and the
 * cells worked out from it ({@link #B}), each a
 * {@link com.fr.report.core.reserve.RelationElem}.
 */
public class N {

    /**
     * The lists are final and handed out as they are; callers add and remove links through A() and
     * B().
     */
    protected final List<Object> from = new ArrayList<Object>();
    protected final List<Object> to = new ArrayList<Object>();

    /**
     * @return the cells the cell is worked out from
     */
    public List<Object> A() {
        return from;
    }

    /**
     * @return the cells worked out from the cell
     */
    public List<Object> B() {
        return to;
    }
}
