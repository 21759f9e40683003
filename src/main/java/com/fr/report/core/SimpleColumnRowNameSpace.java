package com.fr.report.core;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.e;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

/**
 * Gives a cell reference the values of the cells at its places in an element case, as they are
 * there: no expansion relates them to template cells.
 */
public class SimpleColumnRowNameSpace {

    private SimpleColumnRowNameSpace() {
    }

    /**
     * @return the value of the cell of a one-cell reference (the result of a formula), an
     * {@link FArray} of the values of the cells of a larger one, by rows, each cell once; null
     * where the reference names no cell
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase elementCase) {
        int[] bounds = e.A(range);
        // A first bound of Integer.MAX_VALUE marks a reference to no cell; in that case, or with
        // no element case, nothing is looked up.
        if (bounds[0] == Integer.MAX_VALUE || elementCase == null) {
            return null;
        }
        // A one-by-one reference gives a plain value, not an array of one.
        if (bounds[2] == 1 && bounds[3] == 1) {
            return valueOf(elementCase.getCellElement(bounds[0], bounds[1]));
        }
        FArray values = new FArray();
        Iterator it = elementCase.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
        while (it.hasNext()) {
            values.add(valueOf((CellElement) it.next()));
        }
        return values;
    }

    private static Object valueOf(CellElement cell) {
        Object value = cell == null ? null : cell.getValue();
        // A formula cell gives its result, not the formula; a missing cell gives null.
        return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
    }
}
