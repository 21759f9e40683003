/*
 * Computes a rank by building COUNT formula text over a range and evaluating it with the current
 * calculator. initFormula builds the text, and run evaluates the text returned by getFormula. An
 * evaluation error is logged and leaves null as the result.
 */
package com.fr.function;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.UtilEvalError;

public class SORT
extends AbstractHAFunction {
    @Override
    public Object run(Object[] args) {
        String formula = this.getFormula(args);
        Object result = null;
        try {
            result = this.getCalculator().eval(formula);
        }
        catch (UtilEvalError e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
        }
        return result;
    }

    @Override
    protected String initFormula(Object[] args) {
        String range = args[0].toString();
        boolean ascending = true;
        if (args.length > 1) {
            // Boolean.valueOf is true only for the text "true", in any case, so any other second
            // argument, such as "1", selects the "<" comparison.
            ascending = Boolean.valueOf(args[1].toString());
        }
        // For range A1 in ascending mode the text is "count(A1[!0]{A1>$A1}) + 1": one more than
        // the count of cells the condition selects.
        StringBuilder sb = new StringBuilder();
        sb.append("count(");
        sb.append(range);
        sb.append("[!0]{");
        sb.append(range);
        sb.append(ascending ? ">" : "<");
        sb.append("$");
        sb.append(range);
        sb.append("}");
        sb.append(") + 1");
        return sb.toString();
    }

    @Override
    public String getCN() {
        return "\u6392\u540d\u516c\u5f0f, =SORT(A1)\u7b49\u540c\u4e8e=COUNT(A1[!0]{A1 > $A1}) + 1, \u9ed8\u8ba4\u5347\u5e8f\u6392\u5217, \u5982\u9700\u8981\u964d\u5e8f, \u5219\u4f20\u9012\u53c2\u6570false,\n =SORT(A1, false)\u7b49\u540c\u4e8e=COUNT(A1[!0]{A1 < $A1}) + 1.";
    }

    @Override
    public String getEN() {
        return "Rank formula, =SORT(A1) equals to =COUNT(A1[!0]{A1 > $A1}) + 1, Ascending order by default, if need order by descend , pass an argument false,\n =SORT(A1, false) equals to =COUNT(A1[!0]{A1 < $A1}) + 1.";
    }
}
