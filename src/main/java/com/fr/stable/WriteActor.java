/*
 * Plugs write-mode behaviour into the AbstractActor hooks. Calculation-side hooks return
 * write-specific box factories, workbook executors, result books and shared cell-attribute
 * constants, and turn on formula relation building. Web-side hooks build the toolbar, panel and
 * mobile JSON settings from the workbook's ReportWebAttr, or from the global ReportWebAttr when
 * the workbook has none or it lacks a WebWrite. dealWithSessionInfo stores any stash data in the
 * session before the superclass handling runs, and createContext4Tpl adds a template dependency
 * name to the superclass context.
 */
package com.fr.stable;

import com.fr.base.BaseFormula;
import com.fr.base.ConfigManager;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.report.web.annotation.WriteEnhanceOnly;
import com.fr.report.web.button.write.Submit;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.StashDataProvider;
import com.fr.write.WBProvider;
import com.fr.write.cal.sheet.WriteWorkBookExecutor;
import com.fr.write.core.WriteBoxFactory;
import com.fr.write.main.WriteRWorkBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 填报工作簿。
 */
public class WriteActor extends AbstractActor {

    /**
     * 返回该环境的描述.
     *
     * @return 描述.
     */
    public String description() {
        return Inter.getLocText("M-Write_Preview");
    }

    /**
     * 创建计算块基类box的工厂类。
     */
    public BoxCEFactory createBoxFactory() {
        return new WriteBoxFactory();
    }

    /**
     * 是否含有控件管理器
     *
     * @return true代表含
     */
    @Override
    public boolean hasWidget() {
        return true;
    }

    /**
     * 对使用present的单元格，给过滤器赋值。
     *
     * @param ce       正在处理的单元格
     * @param present  给过滤器赋的值
     * @param oriValue 原始值
     */
    @Override
    public void present(CellElement ce, Present present, Object oriValue) {
        // The same cell is cast to both DynamicAttrElem and PresentValueElem, so a cell that does
        // not implement both interfaces fails with a ClassCastException. The present is stored,
        // and the original, unformatted value is kept as the present value.
        DynamicAttrElem dae = (DynamicAttrElem) ce;

        dae.setPresent(present);
        PresentValueElem pve = (PresentValueElem) ce;

        pve.setPresentValue(oriValue);
    }

    /**
     * 数据的多维分析复杂条件等, 需要控制与页面标签的 enlarge shrink link 控制, 此时返回 true 将页面控件 shrink enlarge 隐藏
     * 传统展现, 数据在显示的时候, 始终用原来的大小展现. 此时需要根据不同的条件, 将控件进行禁用
     *
     * @return boolean
     */
    public boolean shouldNotBeScale() {
        return true;
    }

    public AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor ec) {
        // Looks up the instance registered under the mark "WB". When none is registered, null is
        // returned to the caller unchanged. Otherwise the object must also implement WBProvider,
        // because it is cast to that type to bind it to the executor.
        AbstractResECWorkSheet rews = (AbstractResECWorkSheet) StableFactory.getMarkedInstanceObjectFromClass("WB", AbstractResECWorkSheet.class);
        if (rews != null) {
            ((WBProvider) rews).setSE(ec);
        }
        return rews;
    }

    /**
     * 不缓存
     */
    @Override
    public void cacheCellElement(AbstractResECWorkSheet rews, int col, int row, boolean isExpand) {
    }

    /**
     * 是否需要在执行中建立引用关系
     *
     * @return 是否要建立引用关系
     */
    @Override
    public boolean considerBuildRelation() {
        return true;
    }

    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute optionalAttribute) {
        // Cloning goes through lightClone4Write instead of a general clone, so write mode gets its
        // own light copy of the optional attribute.
        return optionalAttribute.lightClone4Write();
    }

    public CellElementAttribute createHyperCellAttr() {
        // These three factory methods return shared static constants, not new objects, so every
        // caller receives the same attribute instance.
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return WriteCellElementAttribute.WIDGET;
    }

    @Override
    public void buildRelation(ExTool tool, Calculator calc, BaseFormula formula, BaseFormula newFormula, BoxCEProvider boxCEP) {
        //处理公式的exStatement方法和rsStatement方法引用的单元格的依赖关系
        ResultFormula rf = new ResultFormula(formula);
        // The create-relation flag is on only while exStatement runs at this cell's column and
        // row, so references met during that evaluation are recorded as dependencies. It is
        // switched off right after, so later evaluations that share the tool record nothing.
        tool.setCreateRelation(true);
        rf.setTransferContent(newFormula.exStatement(calc, ColumnRow.valueOf(boxCEP.getColumn(), boxCEP.getRow())));
        tool.setCreateRelation(false);
        // The cell value becomes a ResultFormula that wraps the original formula and carries the
        // content produced by evaluating newFormula.
        boxCEP.setValue(rf);
    }

    public ResultWorkBook createResultBook(Map cachedAttribute) {
        return new WriteRWorkBook(cachedAttribute);
    }

    public WorkBookExecutor createWorkBookExecutor(WorkBook book, Map cachedAttribute) {
        return new WriteWorkBookExecutor(book, cachedAttribute);
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE;
    }

    public boolean shouldRecord() {
        // Whether write executions are recorded is read from the global log configuration on each
        // call.
        return LogConfig.getLogConfig().isRecordExe4write();
    }

    // web常量 start

    @Override
    public String panelType() {
        return "write";
    }

    /**
     * 返回填报默认使用的js路径
     *
     * @return 主js路径
     */
    public String mainJavaScriptPath() {
        // The WRITE function use is reported only when a plugin supplies a FunctionProcessor. The
        // script path is returned either way.
        FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
        if (fp != null) {
            fp.recordFunction(ReportFunctionProcessor.WRITE);
        }
        return "/com/fr/write/web/js/write.js";
    }


    /**
     * 返回该报表平台下的工具条管理器。
     */
    @Override
    public ToolBarManager[] toolbarManagers(Repository repository) {
        ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        FineBook workbook = sessionIDInfo.getContextBook();
        ToolBarManager[] toolBarMan = ReportUtils.getToolBarFromWorkBook(workbook, 1);
        // When the workbook defines no toolbars, one default write toolbar is used instead.
        if (toolBarMan == null) {
            toolBarMan = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
        }

        for (ToolBarManager toolBarManager : toolBarMan) {
            ToolBar toolBar = toolBarManager.getToolBar();
            List<Widget> removedList = new ArrayList<Widget>();
            // The null check in the loop condition skips managers without a toolbar. Matching
            // widgets are only collected here and removed in the next loop, so the indices do not
            // shift during the scan.
            for (int i = 0; toolBar != null && i < toolBar.getWidgetSize(); i++) {
                Widget widget = toolBar.getWidget(i);
                if (isExcludedObject(widget)) {
                    removedList.add(widget);
                }
            }
            for (Widget widget : removedList) {
                toolBar.removeWidget(widget);
            }
        }
        return toolBarMan;
    }

    //填报工具栏只有特定插件可以使用
    private boolean isExcludedObject(Widget widget) {
        // A widget is excluded when its runtime class carries the WriteEnhanceOnly annotation.
        // Every other widget stays on the toolbar.
        return widget.getClass().isAnnotationPresent(WriteEnhanceOnly.class);
    }

    @Override
    public JSONObject panelConfig(Repository _repository) throws JSONException {
        JSONObject panelConfig = super.panelConfig(_repository);
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(_repository);
        ReportWebAttr contextReportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // The global attribute is used when the workbook has no web attribute or it has no
        // WebWrite. If the global one also lacks a WebWrite, the superclass config is returned
        // unchanged.
        if (contextReportWebAttr == null || contextReportWebAttr.getWebWrite() == null) {
            //获取全局配置
            contextReportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if (contextReportWebAttr != null && contextReportWebAttr.getWebWrite() != null) {//如果存在填报属性
            WebWrite write = contextReportWebAttr.getWebWrite();
            JSONArray js = write.createJSONListener(_repository);
            if (js != null) {
                panelConfig.put("listeners", js);
            }
            if (write.getSelectedColor() != null) {
                panelConfig.put("selectedColor", write.getColor());
            }

            // These three flags are written whenever a WebWrite exists, whatever the listener and
            // colour settings are.
            panelConfig.put("unloadCheck", write.isUnloadCheck());
            panelConfig.put("isAutoStash", write.isAutoStash());
            panelConfig.put("isShowWidgets", write.isShowWidgets());
        }

        return panelConfig;
    }


    public boolean supportPolyExecute() {
        return false;
    }

    @Override
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        //获取工作簿填报属性
        ReportWebAttr contextReportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // Uses the same fallback to the global ReportWebAttr as panelConfig. The method returns
        // null when neither attribute carries a WebWrite.
        if (contextReportWebAttr == null || contextReportWebAttr.getWebWrite() == null) {
            //获取全局配置
            contextReportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if (contextReportWebAttr != null && contextReportWebAttr.getWebWrite() != null) {//如果存在填报属性
            JSONObject jo = new JSONObject();
            WebWrite write = contextReportWebAttr.getWebWrite();
            // No Repository is passed in here, so one is built from the request and session to
            // create the listeners.
            JSONArray js = write.createJSONListener(new ReportRepositoryDeal(request, sessionIDInfor));
            //listeners
            if (js != null) {
                jo.put("listeners", js);
            }
            //仅在表单数据改变后提示
            jo.put("unloadCheck", write.isUnloadCheck());

            //遍历所有的toolbar控件，是否有提交按钮
            ToolBarManager[] managers = write.getToolBarManagers();
            // Scans the toolbars for a widget whose class is exactly Submit. Subclasses do not
            // match because the classes are compared with ==. The inner break ends the scan of one
            // toolbar at the first match, the outer break skips the remaining managers, and a null
            // toolbar counts as zero widgets.
            boolean hasSubmitButton = false;
            for (ToolBarManager toolbarManager : managers) {
                ToolBar toolBar = toolbarManager.getToolBar();
                int widgetSize = toolBar == null ? 0 : toolBar.getWidgetSize();
                for (int i = 0; i < widgetSize; i++) {
                    Widget widget = toolBar.getWidget(i);
                    if (widget.getClass() == Submit.class) {
                        hasSubmitButton = true;
                        break;
                    }
                }
                if (hasSubmitButton) {
                    break;
                }
            }
            jo.put("hasSubmitButton", hasSubmitButton);

            return jo;
        }

        return null;
    }

    @Override
    public void dealWithSessionInfo(Repository accessor, HttpServletRequest request, Calculator calculator,
                                    Map<String, Object> parameterMap, boolean weakAccess) {
        //如果有暂存插件，需要从暂存服务器取暂存数据，并传到session中
        StashDataProvider stashDataProvider = (StashDataProvider) StableFactory.getMarkedInstanceObjectFromClass("write_stash", StashDataProvider.class);
        if (stashDataProvider != null) {//如果有暂存插件。
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(accessor);
            String stashData = stashDataProvider.getStashData(accessor);
            if (StringUtils.isNotEmpty(stashData)) {
                sessionIDInfor.setAttribute("stash_data", stashData);
            }
        }
        super.dealWithSessionInfo(accessor, request, calculator, parameterMap, weakAccess);
    }

    @Override
    public Map<String, Object> createContext4Tpl(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> context = super.createContext4Tpl(request, sessionIDInfor);
        // Trims the last three characters, ".js". For example, "fr.write.js" has length 11, so
        // substring(0, 8) yields "fr.write".
        context.put("tplDeps", "fr.write.js".substring(0, "fr.write.js".length() - 3));
        return context;
    }
}
