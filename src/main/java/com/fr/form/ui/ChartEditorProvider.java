package com.fr.form.ui;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;

/**
 * A widget that holds charts.
 */
public interface ChartEditorProvider {

    BaseChartCollection getChartCollection();

    void addChart(BaseChart chart);
}
