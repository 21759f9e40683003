package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A formula that a row passes where it is true. In it "$$$" is the value tested and a bare column
 * name the row's value of that column, e.g. {@code CUSTOMER = $customer}.
 */
public class FormulaCondition implements Condition {

    /**
     * Reading XML with no text also leaves "", never null.
     */
    private String formula = "";

    public FormulaCondition() {
    }

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public int[] evalTableData(final DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
        // Sized for the case where every row passes, then trimmed. Rows {0, 1, 2} with only 1
        // passing give {1}, in the given order.
        int[] passed = new int[rows.length];
        int count = 0;
        for (final int row : rows) {
            try {
                if (test(model.getValueAt(row, columnIndex), new AbstractNameSpace() {
                    public Object getVariable(Object var, CalculatorProvider c) {
                        // A column is found by name without regard to case, and the first match
                        // wins. An unknown name gives null.
                        String name = var instanceof String ? null : variableName(var);
                        try {
                            for (int col = 0; name != null && col < model.getColumnCount(); col++) {
                                if (name.equalsIgnoreCase(model.getColumnName(col))) {
                                    return model.getValueAt(row, col);
                                }
                            }
                        } catch (TableDataException e) {
                            // A column whose value can't be read resolves to null instead of
                            // failing the row.
                            return null;
                        }
                        return null;
                    }
                }, calculator)) {
                    passed[count++] = row;
                }
            } catch (TableDataException e) {
                // a row that can't be read doesn't pass
            }
        }
        return Arrays.copyOf(passed, count);
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        // There is no row here, so bare column names resolve to nothing from a row.
        return test(value, null, calculator);
    }

    private boolean test(Object value, AbstractNameSpace row, CalculatorProvider provider) {
        Calculator calculator = (Calculator) provider;
        // The pushed name spaces are always removed in finally, so a calculator shared by many
        // rows is left as it was found after each test.
        CurrentValueNameSpace current = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(current);
        if (row != null) {
            calculator.pushNameSpace(row);
        }
        try {
            // Only Boolean true passes. An evaluation error fails the row instead of stopping the
            // loop.
            return Boolean.TRUE.equals(calculator.eval(formula));
        } catch (UtilEvalError e) {
            return false;
        } finally {
            calculator.removeNameSpace(current);
            if (row != null) {
                calculator.removeNameSpace(row);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            formula = text == null ? "" : text;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Formula").textNode(formula).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
