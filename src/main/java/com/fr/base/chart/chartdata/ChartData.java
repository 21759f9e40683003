package com.fr.base.chart.chartdata;

/**
 * The data a chart is drawn with.
 */
public interface ChartData {
}
