package com.fr.report.cell;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.stable.script.ValueConverter;

import java.util.Collection;
import java.util.Iterator;

/**
 * Gives formulas the values of the cells that a name (e.g. "A1", "A1:B3") stands for: a cell's
 * value, with a formula's result in place of the formula, and the values of several cells as an
 * array.
 */
public class CellElementValueConverter implements ValueConverter {

    public Object convert(Object value) {
        if (value instanceof CellElement) {
            return valueOf((CellElement) value);
        }
        if (value instanceof Collection) {
            return cv_of_ce_array((Collection) value, false);
        }
        return value;
    }

    /**
     * @param cells  the cells
     * @param array  true for an array even of one value, false for a single cell's value as it is
     * @return the values of the cells, in their order
     */
    public static Object cv_of_ce_array(Collection cells, boolean array) {
        // A single cell gives its bare value, so "A1" reads as a scalar and not as a one-element
        // array. An empty collection falls through to an empty array.
        if (cells.size() == 1 && !array) {
            Object cell = cells.iterator().next();
            return cell instanceof CellElement ? valueOf((CellElement) cell) : cell;
        }
        FArray values = new FArray();
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            Object cell = it.next();
            // Anything that is not a cell goes into the array as it is.
            values.add(cell instanceof CellElement ? valueOf((CellElement) cell) : cell);
        }
        return values;
    }

    private static Object valueOf(CellElement cell) {
        Object value = cell.getValue();
        // A formula stands for its result, not for its text.
        return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
    }
}
