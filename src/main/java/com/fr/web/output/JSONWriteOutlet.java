/*
 * Builds the JSON for one fill-in report page: the session id, the content (row heights, column
 * widths, counts, frozen position and per-row cell data), the chart and cache entries gathered by
 * a NodeVisitor, and an optional background. The constructor sets up one JSONCellOutlet with a
 * fixed list of cell build actions and a clip rectangle that starts at the first row of the
 * requested page. out() calls writeContent, which calls rowOutput for every row. rowOutput merges
 * the report's real cells with placeholder cells for uncovered columns and renders each through
 * the shared cellOutlet. Because that outlet is reused, its dimension and cell are reset before
 * every render.
 */
package com.fr.web.output;

import com.fr.base.DynamicNumberList;
import com.fr.general.Background;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.exception.OutputException;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.CellColRowBuildAction;
import com.fr.web.output.json.cell.CellNameHyperlinkGroupBuildAction;
import com.fr.web.output.json.cell.CellStyleBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.output.json.cell.CellStateBuildAction;
import com.fr.write.web.output.json.cell.CellWidgetBuildAction;
import com.fr.write.web.output.json.cell.WriteCellValueBuildAction;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 输出对应的json数据
 *
 */
public class JSONWriteOutlet extends AbstractOutlet<JSONObject> {

    //单元格输出流
    private JSONCellOutlet cellOutlet;
    //报表
    private WebReportCase reportCase;
    //仓库
    private Repository repository;

    //冻结列行
    private ColumnRow frozenColumnRow;
    //报表页设置
    private ReportSettingsProvider reportSettings;

    public JSONWriteOutlet(WebReportCase reportCase,
                           Repository repository, ColumnRow frozenColumnRow, ReportSettingsProvider reportSettings) {
        this.cellOutlet = createWriteJSONCellOutlet();
        this.reportCase = reportCase;
        this.repository = repository;
        this.frozenColumnRow = frozenColumnRow;
        this.reportSettings = reportSettings;
        cellOutlet.setRepository(repository);
        // resolveStartRowIndex reads reportCase and repository, so it must run after the
        // assignments above.
        int sRow = resolveStartRowIndex();
        // The clip starts at column 0 and at the page's first row, and spans the full column and
        // row counts; for page 3 with break rows [20, 45, ...], y is 45.
        cellOutlet.setClipRect(new Rectangle(0, sRow, reportCase.getColumnCount(), reportCase.getRowCount()));
    }

    //分页情况下，获得打印起始行坐标
    private int resolveStartRowIndex() {
        // Non-paged reports, and page 1 or lower, start at row 0.
        int tmpStartRow = 0;
        if (reportCase instanceof WebWriteByPageReportCase) {
            int page = WebUtils.receivePageNumber(repository.getHttpServletRequest());
            if (page > 1) {
                // Break list entry k holds the first row of page k+2, so page 2 reads index 0 and
                // page 3 reads index 1.
                tmpStartRow = ((WebWriteByPageReportCase)reportCase).getBreakRowIndexList().get(page - 2);
            }
        }
        return tmpStartRow;
    }


    public JSONObject out() throws Exception {
        JSONObject ret = new JSONObject();
        ret.put("sessionID", repository.getSessionID());

        // The visitor is passed down to every cell render, so it collects nodes from the whole
        // content before the searches below run.
        NodeVisitor visitor = new NodeVisitor();
        JSONObject contentObj = writeContent(reportCase, visitor);
        ret.put("content", contentObj);

        if (visitor != null) {
            JSONArray chartArray = visitor.findsToJSONArray("simplechart");
            ret.put("charts", chartArray);
            JSONArray needCacheArray = visitor.findsToJSONArray("needcache");
            ret.put("needcaches", needCacheArray);
        }
        // The "background" key is written only when both the settings and their background exist;
        // otherwise it is left out.
        if (reportSettings != null && reportSettings.getBackground() != null) {
            JSONObject srcBack = createBackground();
            ret.put("background", srcBack);
        }
        return ret;
    }

    /*JSON的格式
      {
    "rowHeight": [],
    "colWidth": [],
    "rowCount": 20,
    "colCount": 16,
    "cellData": { "rows": [ {
        "row": 0,
        "cells": [ {
            "col": 0,
            "align": "center",
            "value": "cn"
            ...
            ...
            "row": 0
        } ]
    }, {
        "row": 1,
        "cells": [ {
            "col": 0,
            "value": "江动态图片",
            ...
            ...
            "row": 1
        } ]
    }]
}*/

    private JSONObject writeContent(WebReportCase wrc, NodeVisitor visitor) throws OutputException, JSONException {
        // Sizes, counts and frozen info are filled first, then the per-row cell data goes under
        // "cellData".
        JSONObject detailJSON = new JSONObject();
        fillRowHeightAndColWidth(wrc, detailJSON);
        fillRowAndColCount(wrc, detailJSON);
        fillFrozenInfo(detailJSON);
        JSONObject cellJSON = detail(wrc, visitor);
        detailJSON.put("cellData", cellJSON);
        return detailJSON;
    }

    //填充冻结行列
    private void fillFrozenInfo(JSONObject detailJSON) throws JSONException {
        // With no frozen position, the "frozenColumn" and "frozenRow" keys are left out rather
        // than set to a default.
        if (frozenColumnRow != null) {
            detailJSON.put("frozenColumn", frozenColumnRow.getColumn());
            detailJSON.put("frozenRow", frozenColumnRow.getRow());
        }

    }

    // 每一个单元格数据个每一行的数据
    public JSONObject detail(WebReportCase wrc, NodeVisitor visitor) throws OutputException, JSONException {
        // Emits one entry for every row index from 0 to rowCount-1, including rows with no cells,
        // because rowOutput adds placeholders for them.
        JSONArray jsonArray = null;
        JSONObject backgroundJSON = new JSONObject();
        int maxrow = wrc.getRowCount();
        jsonArray = new JSONArray();

        for (int i = 0; i < maxrow; i++) {
            JSONObject rowObj = rowOutput(wrc, i, visitor);
            jsonArray.put(rowObj);
        }
        backgroundJSON.put("rows", jsonArray);
        return backgroundJSON;
    }

    private void fillRowHeightAndColWidth(WebReportCase wrc, JSONObject detailJSON) throws JSONException {
            // Each pixel list is copied element by element into a JSON array in index order.
            JSONArray rowHeightJSONArray = getPixJsonArray(wrc.getRowHeightDynamicPixList());
            detailJSON.put("rowHeight", rowHeightJSONArray);
        JSONArray colWidthJSONArray = getPixJsonArray(wrc.getColumnWidthDynamicPixList());
            detailJSON.put("colWidth", colWidthJSONArray);

    }

    private void fillRowAndColCount(WebReportCase wrc, JSONObject backgroundJSON) throws JSONException {
            backgroundJSON.put("rowCount", wrc.getRowCount());
            backgroundJSON.put("colCount", wrc.getColumnCount());
    }

    //获得高度或者宽度数组
    private JSONArray getPixJsonArray(DynamicNumberList pixArray) {
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < pixArray.size(); i++) {
            jsonarray.put(pixArray.get(i));
        }
        return jsonarray;
    }

    //报表的每行的信息
    private JSONObject rowOutput(WebReportCase wrc, int row, NodeVisitor visitor) throws OutputException, JSONException {
        JSONArray cellsArray = new JSONArray();
        Iterator it = wrc.getRow(row);
        // Maps a column index to a placeholder cell; columns still present after the real cells
        // are processed get an empty cell, so every column of the row is output.
        Map<Integer, CellElement> needCreatedCellCols = new HashMap<Integer, CellElement>();
        // 空单元格默认处理
        for (int i = 0; i < wrc.getColumnCount(); i++) {
            // The placeholder is a 1x1 cell at this column and row with a null value.
            CellElement tmpCell = new DefaultTemplateCellElement(i, row, 1, 1, null);
            needCreatedCellCols.put(i, tmpCell);
        }

        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // Every column covered by the cell's span is marked as filled; a cell at column 2 with
            // span 3 removes columns 2, 3 and 4.
            for (int i = ce.getColumn(); i < ce.getColumn() + ce.getColumnSpan(); i++) {
                if (needCreatedCellCols.containsKey(i)) {
                    needCreatedCellCols.remove(i);
                }
            }
            JSONObject cellJSON = createCellJson(ce, wrc, row, visitor);
            cellsArray.put(cellJSON);
        }

        // The placeholders left are for columns no real cell covers; HashMap order is not column
        // order, which is why the list is sorted below.
        Iterator iterator = needCreatedCellCols.values().iterator();
        while (iterator.hasNext()) {
            CellElement ce = (CellElement) iterator.next();
            JSONObject cellJSON = createCellJson(ce, wrc, row, visitor);
            cellsArray.put(cellJSON);
        }
        needCreatedCellCols.clear();

        JSONObject rowObj = new JSONObject();
        // The sort runs on a list copy because the cells were added real cells first and
        // placeholders second.
        List jsonList = JSONUtils.JSONArrayToList(cellsArray);
        //根据col的顺序排列数组
        Collections.sort(jsonList, new Comparator() {
            // Orders cells by ascending "col". If either object lacks an integer "col", -1 is
            // returned, so such cells have no fixed order.
            public int compare(Object o1, Object o2) {
                JSONObject first = (JSONObject) o1;
                JSONObject second = (JSONObject) o2;
                try {
                    int map1value = first.getInt("col");
                    int map2value = second.getInt("col");
                    return map1value - map2value;
                } catch (JSONException e) {
                    return -1;
                }
            }
        });
        //行数据
        rowObj.put("row", row);
        // The sorted list is wrapped back into a JSON array under "cells".
        rowObj.put("cells", new JSONArray(jsonList));
        return rowObj;
    }

    //每一个单元格的数据
    private JSONObject createCellJson(CellElement ce, WebReportCase wrc,
                                             int row, NodeVisitor visitor) throws JSONException, OutputException {
        //单元格尺寸
        int cellWidth = wrc.getColumnWidth(ce.getColumn(), ce.getColumnSpan());
        int cellHeight = wrc.getRowPixHeight(ce.getRow(), ce.getRowSpan());
        Dimension dimension = new Dimension(cellWidth, cellHeight);
        cellOutlet.setCellDimension(dimension);
        cellOutlet.resetCell(ce);
        JSONObject cellObj = cellOutlet.out(visitor);
        // "row" is overwritten with the row being output, so every cell of a row entry carries
        // that row's index.
        cellObj.put("row", row);
        return cellObj;
    }


    //整个报表的背景信息
    private JSONObject createBackground() throws JSONException {
        // Clamps each dimension to at least 1 pixel; a column width of 0 becomes 1.
        int cellElement_width = Math.max(reportCase.getColWidth(), 1);
        int cellElement_height = Math.max(reportCase.getRowHeight(), 1);
        Background background_src = reportSettings.getBackground();
        // Returns JSONObject.EMPTY when there is no background; otherwise the background is
        // serialized for the clamped size.
        return background_src == null ? JSONObject.EMPTY : background_src.toJSONObject(repository, new Dimension(cellElement_width, cellElement_height));
    }


    /**
     * 创建填报的json outlet
     *
     * @return JSONCellOutlet json outlet
     */
    private JSONCellOutlet createWriteJSONCellOutlet() {
        // The six build actions are registered in the order listed; the same outlet then renders
        // every cell of the page.
        JSONCellOutlet cellOutlet = new JSONCellOutlet();
        CellBuildAction[] actions = new CellBuildAction[]{new CellColRowBuildAction(),
                new WriteCellValueBuildAction(), new CellStyleBuildAction(), new CellNameHyperlinkGroupBuildAction(), new CellWidgetBuildAction(), new CellStateBuildAction()};
        for (CellBuildAction action : actions) {
            cellOutlet.addCellPutAction(action);
        }
        return cellOutlet;
    }
}
