package com.fr.report.xml;

import com.fr.script.Calculator;

/**
 * A cell value that stands for another one, worked out when the cell is expanded.
 */
public interface Calculable {

    /**
     * @return the value the cell takes
     */
    Object result(Calculator calculator);
}
