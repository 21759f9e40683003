package com.fr.report.fun;

import com.fr.script.Calculator;

/**
 * A plug-in that turns the value of each template cell before the cell is expanded.
 */
public interface CellValueProvider {

    /**
     * @return the value the cell is expanded with
     */
    Object process(Object value, Calculator calculator);
}
