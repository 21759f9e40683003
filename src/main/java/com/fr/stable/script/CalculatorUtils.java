package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers over formula text.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * @param formula formula text, with or without its leading "="
     * @return the cells of this sheet the formula refers to, every cell of a range included
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        List nodes = new ArrayList();
        // Nodes come in the order the tree is walked; the linked set keeps that order and drops
        // cells that repeat.
        FormulaParser.parse(formula).traversal(nodes);
        Set<ColumnRow> result = new LinkedHashSet<ColumnRow>();
        for (Object node : nodes) {
            if (node instanceof ColumnRowRange) {
                ColumnRow from = ((ColumnRowRange) node).getFrom().getTargetColumnRow();
                ColumnRowLiteral toLiteral = ((ColumnRowRange) node).getTo();
                // A single cell counts as a range of one: A1 gives just A1.
                ColumnRow to = toLiteral == null ? from : toLiteral.getTargetColumnRow();
                // The ends are ordered first, so B3:A1 gives the same cells as A1:B3, column by
                // column: A1, A2, A3, B1, B2, B3. Only the target cells count; layered coordinates
                // and conditions are not applied.
                for (int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
                    for (int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
                        result.add(ColumnRow.valueOf(c, r));
                    }
                }
            }
        }
        return result.toArray(new ColumnRow[result.size()]);
    }
}
