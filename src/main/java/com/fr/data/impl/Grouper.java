package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.script.Calculator;

/**
 * Puts rows of a data model into groups by their values in a column.
 */
public interface Grouper {

    /**
     * @param model      the data
     * @param column     the column the rows are grouped by, -1 for the row number (from 1)
     * @param rows       the rows to group, in their order
     * @param calculator evaluates the formulas of the grouping
     * @return the groups, each a value and its rows
     */
    Group[] group(DataModel model, int column, int[] rows, Calculator calculator);
}
