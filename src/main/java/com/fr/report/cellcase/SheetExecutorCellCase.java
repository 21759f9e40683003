package com.fr.report.cellcase;

import com.fr.report.core.A.J;
import com.fr.report.core.calc.AbstractBoxCellCase;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The grid of the cells a sheet's expansion made, which knows for each of its rows and columns the
 * template row or column it comes from.
 */
public interface SheetExecutorCellCase extends AbstractBoxCellCase, J._A, Serializable {

    /**
     * @return the cells whose top-left place is in the column
     */
    Iterator getColumn(int column);
}
