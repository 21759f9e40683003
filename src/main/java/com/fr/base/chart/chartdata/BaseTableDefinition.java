package com.fr.base.chart.chartdata;

import com.fr.script.Calculator;

/**
 * Chart data read from a data set.
 */
public interface BaseTableDefinition extends TopDefinitionProvider {

    ChartData calcu4ChartData(Calculator calculator, Object dataProcessor);
}
