package com.fr.script;

import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;

/**
 * A function of the cells a reference takes: a range or a layered reference ("A1:A3", "A1[!0]",
 * "A1{A1>0}") always comes as an array, also where it takes one cell or none.
 */
public abstract class AbstractCellFunction extends AbstractFunction {

    protected Object evalArgument(Node arg) throws UtilEvalError {
        Object value = super.evalArgument(arg);
        // Only a range ("A1:A3") or a layered reference is wrapped. A plain cell such as "A1"
        // keeps its bare value.
        if (arg instanceof ColumnRowRange && !(value instanceof FArray)
                && (((ColumnRowRange) arg).getTo() != null || !((ColumnRowRange) arg).getFrom().isPureColumnRow())) {
            FArray array = new FArray();
            // An empty result gives an empty array rather than one holding null.
            if (value != null && value != Primitive.NULL) {
                array.add(value);
            }
            return array;
        }
        return value;
    }
}
