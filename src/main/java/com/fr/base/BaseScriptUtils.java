package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import antlr.ANTLRException;

/**
 * Helpers of formula text.
 */
public class BaseScriptUtils {

    /** The text of a parameter of a parsed formula: "$" and a name. */
    private static final Pattern PARAMETER = Pattern.compile("\\$[\\p{L}\\p{N}_]+");

    private BaseScriptUtils() {
    }

    /**
     * @return the parameters ("$name") the formula text uses, in order and each once; none where
     * it does not parse
     */
    public static String[] getDependenceByFormula(String formula) {
        // Keeps the order of first use and drops repeats.
        Set<String> names = new LinkedHashSet<String>();
        if (StringUtils.isNotBlank(formula)) {
            try {
                List nodes = new ArrayList();
                Calculator.createCalculator().parse(formula).traversal(nodes);
                for (Object node : nodes) {
                    // The whole node text must be "$" and a name, so a node like "$a+1" does not
                    // count.
                    if (PARAMETER.matcher(node.toString()).matches()) {
                        names.add(node.toString());
                    }
                }
            } catch (ANTLRException e) {
                // A formula that does not parse is logged, not thrown, and gives an empty array.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
