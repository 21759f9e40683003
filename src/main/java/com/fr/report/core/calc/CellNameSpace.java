package com.fr.report.core.calc;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Gives "$B2" in a filter ("A2[!0]{A2 &gt; $A2}") the cells of B2 that go with the cell whose
 * formula has the filter, while the bare "B2" goes with the cell being tested.
 */
public class CellNameSpace extends AbstractNameSpace {

    private final Map resultIndexMap;
    private final ExpandSheetExecutor executor;

    /**
     * @param resultIndexMap each parent template cell of the formula's cell with the place of its
     *                       result cell, from 1
     */
    public CellNameSpace(Map resultIndexMap, ExpandSheetExecutor executor) {
        this.resultIndexMap = resultIndexMap;
        this.executor = executor;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Only names that start with "$" are answered here; anything else, such as a bare "B2",
        // gives null.
        if (!(var instanceof String) || !((String) var).startsWith("$")) {
            return null;
        }
        // The "$" is dropped, so "$B2" is looked up as B2.
        ColumnRow columnRow = ColumnRow.valueOf(((String) var).substring(1));
        // A text that does not make a valid cell place gives null.
        return ColumnRow.validate(columnRow) ? executor.resolveColumnRow(columnRow, resultIndexMap) : null;
    }
}
