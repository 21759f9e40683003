package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives "$$$", the value of the cell or element whose formulas are being evaluated.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private final Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        return "$$$".equals(var) ? value : null;
    }
}
