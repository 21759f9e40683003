package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * A chart drawn with its data.
 */
public interface BaseChartGlyph {

    /**
     * Sets whether the reader may switch to the other charts of the collection.
     */
    void setUseChangeChart(boolean useChangeChart);

    void setUseDragRefresh(boolean useDragRefresh);

    /**
     * Sets the id the page knows the chart by.
     */
    void setChartID(String chartID);

    /**
     * @param widgetDependence the widgets ("$name") the chart's data depend on, null for none
     * @return what the page draws the chart from, by name: its attributes ("chartAttr") and its
     * hyperlinks ("actionModel")
     */
    Map toJSONMap(String[] widgetDependence, int width, int height, Repository repository, int sheetIndex, String ecName) throws JSONException;
}
