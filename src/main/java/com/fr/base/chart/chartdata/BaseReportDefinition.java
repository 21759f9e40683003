package com.fr.base.chart.chartdata;

import com.fr.report.core.calc.BoxCellElement;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

/**
 * Chart data read from the cells of the report.
 */
public interface BaseReportDefinition extends TopDefinitionProvider {

    /**
     * @param cell     the cell that holds the chart, null for a float element
     * @param stackKey the attribute that holds the calculation's stack of environments
     * @return the values of the cells the chart names
     */
    Object executeData(SheetExecutor executor, BoxCellElement cell, Calculator calculator, CalculatorKey stackKey);
}
