package com.fr.report.core.namespace;

import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

/**
 * Gives cell references the values of the cells at their places in the first element case of the
 * report the calculator holds ({@link Report#KEY}).
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {

    /**
     * The instance holds no state, so one serves every calculator.
     */
    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Only ranges are answered here; any other name gives null.
        if (!(var instanceof ColumnRowRange)) {
            return null;
        }
        Report report = (Report) calculator.getAttribute(Report.KEY);
        // Only the first element case is read; a missing report, or a report with no case, gives
        // null.
        Iterator it = report == null ? null : report.iteratorOfElementCase();
        if (it == null || !it.hasNext()) {
            return null;
        }
        return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) var, (ElementCase) it.next());
    }
}
