/*
 * Contract for a chart widget that can swap its chart collection and render itself to JSON at a
 * given width and height, exposing its border style, name and mobile attributes.
 */
package com.fr.form.ui;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.mobile.ChartMobileAttrProvider;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

public interface BaseChartEditor extends Interactive {
    void resetChangeChartCollection(BaseChartCollection cc);

    /**
     * 获取chartCollection
     */
    BaseChartCollection getChartCollection();

    JSONObject createJSONConfig2Show(int width, int height, Repository repository, Calculator calculator) throws JSONException;

    LayoutBorderStyle getBorderStyle();

    String getWidgetName();

    ChartMobileAttrProvider getMobileAttr();

}
