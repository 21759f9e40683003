package com.fr.form.ui;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * A widget whose formulas depend on the values of other widgets or cells.
 */
public interface WidgetDependProvider {

    /**
     * @return the widgets and cells ("$name", "$A1") its formulas depend on, null for none
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Sets each dependence with the cell it stands for in the result.
     */
    void setDependenceMap(Map dependenceMap);
}
