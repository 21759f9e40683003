package com.fr.base.chart;

/**
 * A chart drawn with its data.
 */
public interface BaseChartGlyph {

    /**
     * Sets whether the reader may switch to the other charts of the collection.
     */
    void setUseChangeChart(boolean useChangeChart);

    void setUseDragRefresh(boolean useDragRefresh);
}
