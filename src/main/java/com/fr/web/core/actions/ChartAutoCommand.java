/*
 * Rebuilds the JSON for one chart glyph when a chart on the page refreshes itself, and records
 * that JSON in the per-session chart source registry. The base command calls buildChartData once
 * per chart painter, and each call adds at most one JSON object to chartArray. A painter is
 * skipped if its first glyph is not a BaseChartGlyph, or if no source was registered under its
 * index-0 ID for this session.
 */
package com.fr.web.core.actions;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.NetworkHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.List;
import java.util.Map;

/**
 * 页面上图表自刷新
 */
public class ChartAutoCommand extends ChartCMDBase {
    @Override
    public String getCMD() {
        return "chart_auto_refresh";
    }

    @Override
    protected void buildChartData(BaseChartPainter chartPainter, Repository repository, List chartArray) throws JSONException {
        //没有图表
        if (!(chartPainter.getGlyph(0) instanceof BaseChartGlyph)) {
            return;
        }
        // Both the registry key and the "id" sent back always use index 0, whatever index the
        // request asks for.
        String chartID = chartPainter.getID() + "__index__" + 0;
        //没有注册过
        if (!ChartWebSource.containsChartSource(repository.getSessionID(), chartID)) {
            return;
        }
        JSONObject chartJson = new JSONObject();
        chartJson.put("id", chartID);
        // The "index" request parameter picks the glyph to draw and defaults to 0 when it is
        // absent.
        int index = NetworkHelper.getHTTPRequestIntParameter(repository.getHttpServletRequest(), "index", 0);
        //选择要绘制的index
        BaseChartGlyph chartGlyph = index < chartPainter.getGlyphCount() ? chartPainter.getGlyph(index) : chartPainter.getGlyph(0);
        chartGlyph.setChartID(chartPainter.getID() + "__index__" + index);
        Map jsonMap = chartGlyph.toJSONMap(chartPainter.getWidgetDependenced(), chartPainter.getWidth(), chartPainter.getHeight(), repository, chartPainter.getSheetIndex(), chartPainter.getECName());
        chartJson.put("chartAttr", jsonMap.get("chartAttr"));
        chartJson.put("actionModel", jsonMap.get("actionModel"));
        // The full map is stored under the index-0 ID, replacing the earlier entry. Only chartAttr
        // and actionModel go back to the page.
        ChartWebSource.putChartSource(repository.getSessionID(), chartID, jsonMap);
        chartArray.add(chartJson);
    }
}
