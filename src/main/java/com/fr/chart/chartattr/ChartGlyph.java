package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.HashMap;
import java.util.Map;

/**
 * A chart with its data, as the page draws it: the JSON of its attributes and data.
 */
public class ChartGlyph implements BaseChartGlyph {

    private final String plotType;
    private final String title;
    private final ChartTableData data;
    private String chartID;
    private boolean useChangeChart;
    private boolean useDragRefresh;

    public ChartGlyph(String plotType, String title, ChartTableData data) {
        this.plotType = plotType;
        this.title = title;
        this.data = data;
    }

    public String getPlotType() {
        return plotType;
    }

    public String getTitle() {
        return title;
    }

    public ChartTableData getData() {
        return data;
    }

    public void setUseChangeChart(boolean useChangeChart) {
        this.useChangeChart = useChangeChart;
    }

    public void setUseDragRefresh(boolean useDragRefresh) {
        this.useDragRefresh = useDragRefresh;
    }

    public void setChartID(String chartID) {
        this.chartID = chartID;
    }

    /**
     * @return "chartAttr": the chart's id, plot type, title, size, where it stands, the widgets
     * it depends on, its categories and series; "actionModel": its hyperlinks (it has none)
     */
    public Map toJSONMap(String[] widgetDependence, int width, int height, Repository repository, int sheetIndex, String ecName) throws JSONException {
        // chartID is null until setChartID; ChartPainter sets it before calling this.
        JSONObject attr = JSONObject.create().put("chartID", chartID).put("plotType", plotType).put("title", title)
                .put("width", width).put("height", height).put("sheetIndex", sheetIndex).put("ecName", ecName)
                .put("changeChart", useChangeChart).put("dragRefresh", useDragRefresh);
        // "dependence" is left out where no widget is depended on.
        if (widgetDependence != null && widgetDependence.length > 0) {
            attr.put("dependence", widgetDependence);
        }
        // Categories and series go into the same "chartAttr" object; data must not be null.
        data.toJSON(attr);
        Map map = new HashMap();
        map.put("chartAttr", attr);
        map.put("actionModel", JSONObject.create());
        return map;
    }
}
