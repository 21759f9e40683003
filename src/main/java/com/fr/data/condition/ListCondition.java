package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions a row must all pass; with none, every row passes.
 */
public class ListCondition implements Condition {

    private List<Condition> conditions = new ArrayList<Condition>();

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    /**
     * Each condition gets only the rows the one before kept, so the result is the intersection.
     * With no conditions, the rows come back as given.
     */
    public int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
        for (Condition condition : conditions) {
            rows = condition.evalTableData(model, rows, columnIndex, calculator);
        }
        return rows;
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        // Stops at the first condition that fails, so later ones are not evaluated.
        for (Condition condition : conditions) {
            if (!condition.eval(value, calculator)) {
                return false;
            }
        }
        return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            Condition condition = DataCoreXmlUtils.readCondition(reader);
            // A condition whose class can't be made is dropped, not kept as null.
            if (condition != null) {
                conditions.add(condition);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Condition condition : conditions) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The list and each condition are copied, so changing the clone leaves this one unchanged.
        ListCondition clone = (ListCondition) super.clone();
        clone.conditions = new ArrayList<Condition>();
        for (Condition condition : conditions) {
            clone.conditions.add((Condition) condition.clone());
        }
        return clone;
    }
}
