package com.fr.report.core.utils;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.js.JavaScript;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;

/**
 * Evaluates the formulas of the scripts a report gives the client.
 */
public class ScriptUtils {

    /**
     * No instances: only static helpers.
     */
    private ScriptUtils() {
    }

    /**
     * Evaluates the formula parameters of a script that is to be recalculated, each keeping its
     * result; a formula that fails is logged and keeps no result. Does nothing for a null script
     * or one not to be recalculated.
     *
     * @param columnRow the cell the formulas are evaluated at, null for none
     */
    public static void dealJavaScriptFormula(JavaScript js, Calculator calculator, ColumnRow columnRow) {
        if (js == null || !js.isShouldRecalculate()) {
            return;
        }
        // The current cell is saved so that the finally restores it even where evaluation throws;
        // with a null columnRow the calculator's cell is used as it is.
        ColumnRow old = calculator.getCurrentColumnRow();
        if (columnRow != null) {
            calculator.setCurrentColumnRow(columnRow);
        }
        try {
            ParameterProvider[] parameters = js.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                // Only formula values are evaluated; plain parameter values are left untouched.
                if (parameters[i].getValue() instanceof FormulaProvider) {
                    FormulaProvider formula = (FormulaProvider) parameters[i].getValue();
                    try {
                        formula.setResult(formula.evalValue(calculator));
                    } catch (UtilEvalError e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        // The result is set to null so that no earlier result of the formula is
                        // kept after a failure.
                        formula.setResult(null);
                    }
                }
            }
        } finally {
            calculator.setCurrentColumnRow(old);
        }
    }

    /**
     * @return the value of the formula in the calculator; a formula that fails gives null, logged
     */
    public static Object executeNormalFormula(Calculator calculator, BaseFormula formula) {
        try {
            return calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
