package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.AssistUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups rows by their values: rows of equal value make one group (divide mode 0), each row its
 * own (1), or each run of adjacent rows of equal value (2). A custom grouper first turns each
 * value by its formula ("$$$" the value) and groups by what it gives.
 */
public class FunctionGrouper extends RecordGrouper {

    private static final int GROUPING = 0;
    /**
     * Any other divide mode, such as 2, groups runs of adjacent equal values.
     */
    private static final int LIST = 1;

    private int divideMode = GROUPING;
    private String formula;

    public int getDivideMode() {
        return divideMode;
    }

    /**
     * @return true where a formula turns the values before they are grouped
     */
    public boolean isCustom() {
        return formula != null;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        List values = new ArrayList();
        List<List<Integer>> members = new ArrayList<List<Integer>>();
        Map<Object, Integer> index = new HashMap<Object, Integer>();
        for (int row : rows) {
            // The formula, where there is one, turns each value before it is compared.
            Object value = key(valueAt(model, row, column), calculator);
            Integer at;
            if (divideMode == GROUPING) {
                // Values are matched by equals and hashCode, so a null value makes a group of its
                // own.
                at = index.get(value);
            } else if (divideMode == LIST || values.isEmpty()) {
                at = null;
            } else {
                // Only the last group is tried, so values A, A, B, A give A{0,1}, B{2}, A{3}; mode
                // 0 gives A{0,1,3}, B{2}; mode 1 gives four groups.
                at = ComparatorUtils.equals(values.get(values.size() - 1), value) ? values.size() - 1 : null;
            }
            if (at == null) {
                at = values.size();
                values.add(value);
                members.add(new ArrayList<Integer>());
                // Mode 0 is the only one that looks this index up.
                index.put(value, at);
            }
            // Rows keep the order given within each group.
            members.get(at).add(row);
        }
        return toGroups(values, members);
    }

    private Object key(Object value, Calculator calculator) {
        if (formula == null) {
            return value;
        }
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A formula that fails is logged and the row is grouped by its own value.
            return value;
        } finally {
            // Removed even on failure, so "$$$" does not stay bound after this row.
            calculator.removeNameSpace(ns);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Absent attributes give mode 0 and no formula.
            divideMode = reader.getAttrAsInt("divideMode", GROUPING);
            formula = reader.getAttrAsString("formula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("divideMode", divideMode).attr("formula", formula);
    }

    public boolean equals(Object obj) {
        return obj instanceof FunctionGrouper && ((FunctionGrouper) obj).divideMode == divideMode
                && AssistUtils.equals(formula, ((FunctionGrouper) obj).formula);
    }

    public int hashCode() {
        return AssistUtils.hashCode(divideMode, formula);
    }
}
