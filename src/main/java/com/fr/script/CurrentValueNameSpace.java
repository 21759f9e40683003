package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives "$$$", the value of the cell or element whose formulas are being evaluated.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    /**
     * Sets the value "$$$" gives, e.g. for each cell in turn.
     */
    public void setCurrentValue(Object value) {
        // Later lookups of "$$$" see the new value.
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Only the exact name "$$$" is matched; any other name gives null.
        return "$$$".equals(var) ? value : null;
    }
}
