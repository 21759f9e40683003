package com.fr.form;

import antlr.ANTLRException;
import com.fr.base.FRContext;
import com.fr.parser.Ambiguity;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers of the forms and their widgets.
 */
public class FormUtils {

    /** The text of a parameter part of a parsed formula: "$" and a name. */
    private static final Pattern PARAMETER = Pattern.compile("\\$[\\p{L}\\p{N}_]+");

    private FormUtils() {
    }

    /**
     * @return the names a formula value depends on, in order and each once: its parameters
     * ("$name" gives "name") and the bare names it uses, which in a form name other widgets; none
     * for a value that is no formula or a formula that does not parse
     */
    public static String[] getDependence(Object value, CalculatorProvider calculator) {
        if (!(value instanceof FormulaProvider)) {
            return new String[0];
        }
        // A linked set keeps first-seen order with each name once, so "$a + b + $a" gives a, b.
        Set<String> names = new LinkedHashSet<String>();
        try {
            List nodes = new ArrayList();
            calculator.parse(((FormulaProvider) value).getPureContent()).traversal(nodes);
            for (Object node : nodes) {
                String text = node.toString();
                // An ambiguous bare name is kept as written, and a parameter loses its "$". Any
                // other node is left out unless its text matches the pattern.
                if (node instanceof Ambiguity) {
                    names.add(text);
                } else if (PARAMETER.matcher(text).matches()) {
                    names.add(text.substring(1));
                }
            }
        } catch (ANTLRException e) {
            // Parsing fails before traversal, so a formula that doesn't parse is logged and gives
            // no names.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return names.toArray(new String[names.size()]);
    }
}
