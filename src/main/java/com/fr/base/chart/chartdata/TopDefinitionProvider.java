package com.fr.base.chart.chartdata;

import com.fr.script.Calculator;

/**
 * Where a chart takes its data from.
 */
public interface TopDefinitionProvider {

    /**
     * @return the chart data of the values read
     */
    ChartData createTopChartData(Object values, Calculator calculator);
}
