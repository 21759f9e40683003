/*
 * Builds the chart painter for one chart ID inside a report or form session. The request entry
 * point looks up the session, reports a timeout through the error handler, and builds a calculator
 * from report, session and request parameters. Dispatch follows the ID's shape: a cell prefix, a
 * float prefix, a form widget name, or a poly report block. Each found chart collection is cloned
 * and turned into a painter at the given size, the painter gets an ID rebuilt from the chart ID's
 * fields, and the collection's data models go into the session cache. When the target is not
 * found, the cell, float and widget paths return an object made from "CP", while the poly path
 * returns null.
 */
package com.fr.web.core.utils;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.BaseChartEditor;
import com.fr.general.data.DataModel;
import com.fr.report.block.Block;
import com.fr.report.cell.FloatElement;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartPainterUtils {

    /**
     * Both prefixes are seven characters long, which initParaArray relies on when it strips them
     * with a fixed offset.
     */
    public static final String CELL_PREFIX = "Cells__";
    public static final String FLOAT_PREFIX = "Float__";
    /**
     * Separates the fields of a chart ID; String.split treats it as a regular expression, which
     * matches it literally here.
     */
    public static final String DELIMIER = "__";

    /**
     * 根据reportSessionID,floatName,或者CellElementName,返回chartPainter
     * 仅仅用于省略ci等的图表描画
     *
     * @param chartid    ChartID(浮动元素的名字 或者 cellElement 的name)
     * @param width      图标显示的宽
     * @param height     图表显示的高
     * @param sessionID  sessionID
     * @param req        HTTP请求
     * @param res        HTTP响应
     * @return           图表painter
     * @throws Exception 异常
     */
    public static BaseChartPainter getChartPainter(String chartid, int width, int height, String sessionID,
                                       HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing session means it timed out or never existed; the error handler writes the
        // response and null is returned, so callers must handle null.
        SessionIDInfor sessionInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if(sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return null;
        }

        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionInfor, 96);
        // The calculator is built before dispatch, so every branch evaluates formulas with the
        // same merged parameters.
        Calculator cal = createCalculatorFormRepo(req, res, sessionInfor, deal);
        return getChartPainter(chartid, width, height, sessionInfor, cal, req);
    }

    /**
     * 仅仅用于省略ci等的图表描画.实际就是chartID,这个参数;偷懒的做法，把chartId,floatName,cellElementName混在一起了
     *
     * @param chartid     ChartID(浮动元素的名字 或者 cellElement 的name)
     * @param width       图标显示的宽
     * @param height      图表显示的高
     * @param sessionInfo sessionID
     * @param cal 计算器
     * @param req         HTTP请求
     * @return    图表painter
     * @throws Exception 异常
     */
    public static BaseChartPainter getChartPainter(String chartid, int width,
                                                   int height, SessionIDInfor sessionInfo, Calculator cal, HttpServletRequest req) throws Exception {

        /*完全可以根据chartid,cellName,floatName，或者标准的CellElement走不同的过程，找到相应的chartCollection*/

        BaseChartPainter chartPainter = null;

        // Prefixed IDs are checked first. Any other ID goes to a form widget if the session holds
        // a form, to a poly block if it is a report session, and otherwise leaves the painter
        // null.
        if (chartid.startsWith(CELL_PREFIX)) {
            chartPainter = dealWithCell(chartid, sessionInfo, req, cal, width, height);
        } else if (chartid.startsWith(FLOAT_PREFIX)) {
            /*sheetIndex __ floatName*/
            chartPainter = getPainter4Float(sessionInfo, req, initParaArray(chartid), cal, width, height);
        } else if (sessionInfo instanceof WidgetSessionIDInfor && ((WidgetSessionIDInfor) sessionInfo).getForm() != null) {
            chartPainter = getPainter4Widget(chartid, sessionInfo, cal, width, height);
        } else if(sessionInfo instanceof ReportSessionIDInfor){
            chartPainter = getPainter4PolyWidget(req, chartid, (ReportSessionIDInfor) sessionInfo, cal, width, height);
        }

        return chartPainter;
    }

    private static BaseChartPainter dealWithCell(String chartid, SessionIDInfor sessionInfo, HttpServletRequest req, Calculator cal, int width, int height) throws Exception {

        // For example "Cells__a__b__c" becomes ["a", "b", "c"]; the first field is handed to the
        // session to find the cell's value, and getPainter4Cell later needs all three fields.
        String[] paras = initParaArray(chartid);
        Object cellValue = sessionInfo.initCellElementValue(req, paras[0]);
        return getPainter4Cell(sessionInfo, cellValue, paras, cal, width, height);

    }

    // 去掉前缀后按分隔符拆分
    private static String[] initParaArray(String chartid) {
        // Example: "Float__0__chart1" loses its first seven characters to give "0__chart1", which
        // splits into ["0", "chart1"].
        return chartid.substring(7).split(DELIMIER);
    }

    /**
     * 	取得请求中sheetIndex对应的报表,越界时取第一个
     * @param sessionInfor sessioninfo
     * @param req HTTP请求
     */
    private static ECReport initECReport(SessionIDInfor sessionInfor, HttpServletRequest req){
        // The cast means this path accepts only report sessions; any other session type throws
        // ClassCastException.
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) sessionInfor;
        // The sheetIndex parameter must be present and numeric, since parseDouble throws
        // otherwise. A value like "2.7" truncates to 2, and with three reports "5" or "-1" both
        // fall back to sheet 0.
        double sheetIndexValue = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
        int sheetIndex = (int) sheetIndexValue;
        if (sheetIndex < 0 || sheetIndex >= reportSessionIDInfor.getReportCount()) {
            sheetIndex = 0;
        }

        return (ECReport) reportSessionIDInfor.getWorkBookDefine().getReport(sheetIndex);
    }

    private static void putChartCacheDataModel(BaseChartCollection chartCollection, SessionIDInfor si){
        /*这里只求取chartCollection 中的DataModel并put到cache中
         *put到cache中主要是为了利用reportSessionID的清理机制*/
        int chartCount = chartCollection.getChartCount();
        // Only charts whose filter definition is a BaseTableDefinition contribute, and null models
        // in its list are skipped, so the cache can get fewer models than there are charts.
        for (int i = 0; i < chartCount; i++) {
            TopDefinitionProvider definitionProvider = chartCollection.getChartWithIndex(i).getFilterDefinition();
            if (definitionProvider instanceof BaseTableDefinition) {
                BaseTableDefinition tableDefinition = (BaseTableDefinition) definitionProvider;
                List<DataModel> list = (List<DataModel>) tableDefinition.getDataModelList();
                for (DataModel dataModel : list) {
                    if (dataModel != null) {
                        si.putDataModelToCache("", dataModel);
                    }
                }
            }
        }
    }

    private static BaseChartPainter getPainter4Float(SessionIDInfor sessionInfor, HttpServletRequest req, String[] paras, Calculator cal, int width, int height) throws CloneNotSupportedException {

        ECReport report = initECReport(sessionInfor, req);

        // The float name is the second field after the prefix, following the sheet index, so a
        // chart ID with only one field throws here.
        FloatElement floatElement = report.getFloatElement(paras[1]);

        if (floatElement != null && floatElement.getValue() instanceof BaseChartCollection) {
            // The painter is built from a clone, not from the collection held by the float
            // element.
            BaseChartCollection chartCollection = (BaseChartCollection) ((BaseChartCollection) floatElement.getValue()).clone();

            BaseChartPainter chartPainter = chartCollection.createChartPainterJustTableDataAndDealFormual(cal, width, height);
            // The rebuilt ID repeats the sheet index and float name, so "Float__0__chart1" gets
            // back "Float__0__chart1".
            chartPainter.setID("Float__" + paras[0] + "__" + paras[1]);
            /*这里只求取chartCollection 中的DataModel并put到cache中
             *put到cache中主要是为了利用reportSessionID的清理机制*/
            putChartCacheDataModel(chartCollection, sessionInfor);
            return chartPainter;
        } else {
            // Returned both when the float is absent and when its value is not a chart collection,
            // so callers get an object made from "CP" instead of null.
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }

    }

    private static BaseChartPainter getPainter4Cell(SessionIDInfor sessionInfor, Object obj, String[] paras, Calculator cal, int width, int height) throws CloneNotSupportedException {

        if (obj != null && obj instanceof BaseChartCollection) {
            BaseChartCollection chartCollection = (BaseChartCollection) ((BaseChartCollection) obj).clone();
            BaseChartPainter chartPainter = chartCollection.createChartPainterJustTableDataAndDealFormual(cal, width, height);

            // A cell chart ID therefore needs at least three fields after the prefix, or indexing
            // paras[2] throws.
            chartPainter.setID("Cells__" + paras[0] + "__" + paras[1] + "__" + paras[2]);
            /*这里只求取chartCollection 中的DataModel并put到cache中
             *put到cache中主要是为了利用reportSessionID的清理机制*/
            putChartCacheDataModel(chartCollection, sessionInfor);
            return chartPainter;
        } else {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }

    }

    /**
     * 取得的不是空的painter,而是CP painter
     * @param chartid     控件名与后缀
     * @param sessionInfo sessioninfo
     * @param cal         计算器
     * @param width       图表显示的宽
     * @param height      图表显示的高
     * @return 图表painter
     * @throws CloneNotSupportedException
     */
    private static BaseChartPainter getPainter4Widget(String chartid, SessionIDInfor sessionInfo, Calculator cal, int width, int height) throws CloneNotSupportedException {
        // Widget IDs carry no prefix and are split whole: "chart0__x" gives ["chart0", "x"], where
        // the first field names the widget and both fields form the painter ID.
        String[] paras = chartid.split(DELIMIER);
        FormProvider form = (FormProvider) ((WidgetSessionIDInfor) sessionInfo).getForm();

        // The named widget is assumed to be a chart editor; a widget of another type makes the
        // cast throw, while a missing one takes the fallback below.
        BaseChartEditor widget = (BaseChartEditor) form.getWidgetByName(paras[0]);
        if (widget == null) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }
        BaseChartCollection chartCollection = (BaseChartCollection) widget.getChartCollection().clone();
        BaseChartPainter chartPainter = chartCollection.createChartPainterJustTableDataAndDealFormual(cal, width, height);
        chartPainter.setID(paras[0] + "__" + paras[1]);
        putChartCacheDataModel(chartCollection, sessionInfo);
        /*这里只求取chartCollection 中的DataModel并put到cache中
        *put到cache中主要是为了利用reportSessionID的清理机制*/
        return chartPainter;
    }

    private static BaseChartPainter getPainter4PolyWidget(HttpServletRequest req, String chartid, ReportSessionIDInfor sessionInfo, Calculator cal, int width, int height) {
        // The same sheetIndex parsing as initECReport, but here only a negative index is mapped to
        // 0.
        double sheetIndexValue = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
        int sheetIndex = (int) sheetIndexValue;
        if (sheetIndex < 0) {
            sheetIndex = 0;
        }

        Report report = sessionInfo.getWorkBookDefine().getReport(sheetIndex);
        if(report instanceof AbstractPolyReport){
            // The second field is taken as the block name, and all three fields make up the
            // painter ID, so an ID like "x__block1__y" looks up block1 and keeps "x__block1__y".
            String[] paras = chartid.split("__");
            String blockName = paras[1];
            Block block = ((AbstractPolyReport) report).getBlockByName(blockName);
            if(block instanceof PolyChartBlock){
                PolyChartBlock polyChartBlock = (PolyChartBlock) block;
                // The poly block's collection is cloned before evaluation, and null is
                // returned when the sheet is not a poly report or the block is not a chart.
                BaseChartCollection chartCollection;
                try {
                    chartCollection = (BaseChartCollection) polyChartBlock.getChartCollection().clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
                BaseChartPainter chartPainter = chartCollection.createChartPainterJustTableDataAndDealFormual(cal, width, height);
                chartPainter.setID(paras[0] + "__" + paras[1] + "__" + paras[2]);
                putChartCacheDataModel(chartCollection, sessionInfo);
                return chartPainter;
            }
        }
        return null;
    }

    /**
     * 根据请求调整计算器
     *
     * @param req          HTTP请求
     * @param res          HTTP响应
     * @param sessioninfo  sessioninfo
     * @param repository   Repository
     * @return 计算器
     */
    public static Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessioninfo, Repository repository) {

        java.util.Map parameterMap = repository.getReportParameterMap();
        // Later putAll calls overwrite earlier keys, so a request parameter beats the session's
        // execute parameter, which beats the report's own value for the same name.
        parameterMap.putAll(sessioninfo.getParameterMap4Execute());
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator c = sessioninfo.createSessionCalculator(req, res);
        // The merged parameters are pushed as a namespace so formulas in the chart can resolve
        // them by name.
        c.pushNameSpace(createNameSpaceFromParaMeterMap(parameterMap));
        // Storing the session's table data source under TableDataSource.KEY lets evaluation find
        // the session's data sets.
        c.setAttribute(TableDataSource.KEY, sessioninfo.getTableDataSource());
        return c;
    }

    private static NameSpace createNameSpaceFromParaMeterMap(java.util.Map map) {
        // Each entry becomes one Parameter named by the key's string form, so a map with n entries
        // yields an n-element provider array.
        Iterator iter = map.entrySet().iterator();
        java.util.List list = new ArrayList();
        while (iter.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
            list.add(new Parameter(entry.getKey().toString(), entry.getValue()));
        }
        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
    }
}
