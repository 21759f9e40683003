package com.fr.report.core.calc;

import com.fr.base.Parameter;
import com.fr.data.condition.FormulaCondition;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the parameters a condition of a cell names, so that they take the values the report is
 * executed with.
 */
final class ParameterCollector {

    /**
     * A "$" followed by letters, digits or underscores, so "$a1_b + 1" names a1_b.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$(\\w+)");

    private ParameterCollector() {
    }

    /**
     * Adds to the list a parameter for each "$name" of a formula condition; other conditions name
     * none.
     */
    static void collect(Object condition, List parameters) {
        if (condition instanceof FormulaCondition) {
            Matcher matcher = PARAMETER.matcher(((FormulaCondition) condition).getFormula());
            while (matcher.find()) {
                // Each match adds a parameter with a null value, so a name used twice is added
                // twice.
                parameters.add(new Parameter(matcher.group(1), null));
            }
        }
    }
}
