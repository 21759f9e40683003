package com.fr.stable.script;

import com.fr.parser.Ambiguity;

/**
 * The base of the name spaces.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * @return the name a parameter or a bare name asks for, without its one leading "$"; null for
     * a name of another kind
     */
    protected static String variableName(Object var) {
        if (var instanceof Ambiguity) {
            // An Ambiguity is taken by its text as it is, with no "$" removed.
            return var.toString();
        }
        if (var instanceof String) {
            String name = (String) var;
            // Only one "$" is removed: "$$a" gives "$a".
            return name.startsWith("$") ? name.substring(1) : name;
        }
        return null;
    }
}
