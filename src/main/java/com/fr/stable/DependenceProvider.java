package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * An object whose value depends on other named values, e.g. a widget on other widgets.
 */
public interface DependenceProvider {

    /**
     * @return the names this object's value depends on, an empty array where none
     */
    String[] dependence(CalculatorProvider calculator);
}
