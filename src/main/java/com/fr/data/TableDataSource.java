package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;

import java.util.Iterator;

/**
 * What holds data sets by name: a template or a report being run.
 */
public interface TableDataSource {

    /** The attribute that holds the data-set source of a calculation. */
    CalculatorKey KEY = CalculatorKey.createKey("TableDataSource");

    /**
     * @return the data set of that name, null where there is none
     */
    TableData getTableData(String name);

    /**
     * Keeps the data set under the name, in place of one already there.
     */
    void putTableData(String name, TableData tableData);

    /**
     * @return the names of the data sets
     */
    Iterator getTableDataNameIterator();
}
