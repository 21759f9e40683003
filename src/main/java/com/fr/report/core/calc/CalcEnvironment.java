package com.fr.report.core.calc;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * Where a formula of an expansion is being worked out: a box element or one of its result cells,
 * with the environments of its left and up parents.
 */
public interface CalcEnvironment {

    /**
     * @return the environment of the left parent, null for none
     */
    CalcEnvironment getLeftPE();

    /**
     * @return the environment of the up parent, null for none
     */
    CalcEnvironment getUpPE();

    /**
     * @return the template cell the environment comes from
     */
    ColumnRow getColumnRowFrom();

    /**
     * @return the result cells of the environment
     */
    List<BoxCellElement> getResultBoxCE();
}
