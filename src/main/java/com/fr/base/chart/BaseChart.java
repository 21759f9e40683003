package com.fr.base.chart;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;

/**
 * One chart of a {@link BaseChartCollection}.
 */
public interface BaseChart {

    /**
     * @return where the chart takes its data from
     */
    TopDefinitionProvider getFilterDefinition();

    /**
     * @return what turns the data into the chart's series
     */
    Object getDataProcessor();

    /**
     * Chart data holding no values.
     */
    ChartData createNullChartData();

    /**
     * A glyph of this chart drawn with the data given.
     */
    BaseChartGlyph createGlyph(ChartData data);
}
