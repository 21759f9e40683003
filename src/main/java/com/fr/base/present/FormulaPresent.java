package com.fr.base.present;

import antlr.ANTLRException;
import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.form.FormUtils;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.AssistUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows what a formula gives for the value ("$$$" the value), e.g. "=$$$ * 100 + '%'". In XML the
 * formula is the element's text.
 */
public class FormulaPresent extends AbstractPresent {

    private String formulaContent;
    // the formula parsed once before the cells are presented
    private transient Expression expression;

    public String getFormulaContent() {
        return formulaContent;
    }

    public void valuePretreatment(Object value, Calculator calculator) {
        // Parsed once per formula; readXML clears the cache when the formula changes.
        if (expression == null) {
            try {
                // A leading "=" is removed before parsing; for example, "=$$$*2" is parsed as
                // "$$$*2".
                expression = calculator.parse(BaseFormula.getPureFormulaContent(formulaContent));
            } catch (ANTLRException e) {
                // A formula that fails to parse stays null, so present parses the text on every
                // call.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Object present(Object value, Calculator calculator) {
        // The namespace makes "$$$" stand for this value during evaluation.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(expression == null ? BaseFormula.getPureFormulaContent(formulaContent) : expression);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A failed evaluation shows the raw value.
            return value;
        } finally {
            // Removed in finally so one cell's value never leaks into the calculator's next
            // evaluation.
            calculator.removeNameSpace(ns);
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        // Keeps the "=" here; BaseFormula handles it.
        return FormUtils.getDependence(new BaseFormula(formulaContent), calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The formula is the element's text, not an attribute.
            formulaContent = reader.getElementValue();
            // The cached expression belongs to the old formula, so it is cleared.
            expression = null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.textNode(formulaContent);
    }

    public boolean equals(Object obj) {
        // The cached expression is left out, so a parsed and an unparsed present with one formula
        // are equal.
        return obj instanceof FormulaPresent && AssistUtils.equals(formulaContent, ((FormulaPresent) obj).formulaContent);
    }

    public int hashCode() {
        return AssistUtils.hashCode(formulaContent);
    }
}
