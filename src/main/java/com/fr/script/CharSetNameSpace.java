package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives "$$_NEWCHAR" and "$$_ORIGINALCHAR", the charsets text is re-encoded between when it is
 * written to a database whose connection names a charset of its own.
 */
public class CharSetNameSpace extends AbstractNameSpace {

    private final String newCharset;
    private final String originalCharset;

    public CharSetNameSpace(String newCharset, String originalCharset) {
        this.newCharset = newCharset;
        this.originalCharset = originalCharset;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Only these two exact names have a value here; any other name, or a name differing in
        // case, gives null.
        return "$$_NEWCHAR".equals(var) ? newCharset : "$$_ORIGINALCHAR".equals(var) ? originalCharset : null;
    }
}
