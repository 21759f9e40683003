package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A test that a row of data or a widget passes or not, kept in XML under the class that makes it.
 */
public interface Condition extends XMLable {

    /**
     * @param rows        the rows of the model to test
     * @param columnIndex the column that a condition naming no column tests
     * @return those of the rows that pass, in their order
     */
    int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator);

    /**
     * @return true where the value passes
     */
    boolean eval(Object value, CalculatorProvider calculator);
}
