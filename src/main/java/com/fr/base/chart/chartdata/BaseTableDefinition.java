package com.fr.base.chart.chartdata;

import com.fr.script.Calculator;

import java.util.List;

/**
 * Chart data read from a data set.
 */
public interface BaseTableDefinition extends TopDefinitionProvider {

    /**
     * Reads the data set and turns it into chart data through the chart's data processor.
     */
    ChartData calcu4ChartData(Calculator calculator, Object dataProcessor);

    /**
     * @return the data models the data were last read from
     */
    List getDataModelList();
}
