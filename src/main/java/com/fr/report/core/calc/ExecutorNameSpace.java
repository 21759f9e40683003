package com.fr.report.core.calc;

import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * Gives the formulas of a sheet being expanded its cells: a reference ("B2", "B2[A2:1]", "B2:C3")
 * gives the cells of the expansion that go with the cell being worked out, "&amp;B2" the place of
 * the current B2 among its cells, and "Sheet2!B2" the cells of another sheet or block.
 */
public class ExecutorNameSpace extends AbstractNameSpace {

    private final ExpandSheetExecutor executor;

    public ExecutorNameSpace(ExpandSheetExecutor executor) {
        this.executor = executor;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // The first type that matches decides, so a range is tried before an address and before a
        // single place.
        if (var instanceof ColumnRowRange) {
            return executor.resolveColumnRowRange((ColumnRowRange) var);
        }
        if (var instanceof CRAddress) {
            return executor.resolveCRAddress((CRAddress) var);
        }
        if (var instanceof ColumnRow) {
            return executor.resolveCRValue((ColumnRow) var, calculator);
        }
        if (var instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
            // The sheet sequence is taken where there is one, else the block one, else the form
            // one.
            return executor.resolveIntervalLiteral(sequenceOf(executor), literal.getSheetAtom(), literal.getSheetName());
        }
        // Any other kind of name gives null here.
        return null;
    }

    /**
     * @return what runs the executor with the others of its book or form, null for none
     */
    private static SequenceExecutor sequenceOf(ExpandSheetExecutor executor) {
        // A sheet sequence comes before a block one, and a block one before a form one; the form
        // one may be null as well.
        if (executor.getSheetSequenceExecutor() != null) {
            return executor.getSheetSequenceExecutor();
        }
        if (executor.getBlockSequenceExecutor() != null) {
            return executor.getBlockSequenceExecutor();
        }
        return executor.getFormECSequenceExecutor();
    }
}
