package com.fr.web.output;

import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.output.exception.OutputException;

/**
 * Writes one cell out in the form T.
 */
public interface CellOutlet<T> {

    /**
     * @return the cell written out
     */
    T out(NodeVisitor nv) throws OutputException;

    /**
     * Sets the repository of the request the cell is written for.
     */
    void setRepository(Repository repository);
}
