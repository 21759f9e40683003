package com.fr.report.stable.fun;

import com.fr.base.BaseFormula;
import com.fr.base.platform.schedule.ScheduleShowType;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Who runs a template and shows its result: viewing page by page, filling in, analysing. It makes
 * the result workbook and sheets a run fills, decides how cells are worked out, cuts the result
 * into pages and writes the page of a session.
 */
public interface Actor {

    // running

    WorkBookExecutor createWorkBookExecutor(WorkBook book, Map cachedAttribute);

    /**
     * Makes the result book a run of the template fills, given the attributes cached for the run.
     */
    ResultWorkBook createResultBook(Map cachedAttribute);

    /**
     * Makes the result sheet the executor fills while it expands a sheet of the template.
     */
    AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor executor);

    /**
     * Makes an empty result block, the unit a poly report's result is built of.
     */
    ResultECBlock createResultECBlock();

    /**
     * Each actor picks its own factory, and so the kind of box a cell is worked out in.
     */
    BoxCEFactory createBoxFactory();

    /**
     * @return true where cells are worked out before the run expands them
     */
    boolean willPreCalculate();

    /**
     * @return true where the run keeps which cells each formula uses
     */
    boolean considerBuildRelation();

    /**
     * Takes the formula before and after the run works it out. It pairs with
     * considerBuildRelation, which says whether the run keeps these relations at all.
     */
    void buildRelation(ExTool tool, Calculator calculator, BaseFormula formula, BaseFormula newFormula, BoxCEProvider box);

    /**
     * Gives the cell what the present made of its value: a style or a shown value.
     */
    void present(CellElement cell, Present present, Object value);

    /**
     * Gives the copy of a template cell's optional attribute that the result cell keeps, so each
     * actor decides what it carries over.
     */
    OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute);

    /**
     * This and the next two give the attribute a result cell keeps for hyperlinks, GUI settings
     * and widgets, in the form this actor needs.
     */
    CellElementAttribute createHyperCellAttr();

    CellElementAttribute createCellGUIAttr();

    CellElementAttribute createWidgetAttr();

    /**
     * Lets the sheet keep cells out of memory past the count.
     */
    void cacheCellElement(AbstractResECWorkSheet sheet, int maxCellCount, int step, boolean expand);

    /**
     * Lets go of what the executor kept for this actor once the sheet is run.
     */
    void release(ExpandSheetExecutor executor);

    /**
     * True where result cells may carry widgets the page has to draw.
     */
    boolean hasWidget();

    /**
     * @return true where hyperlinks are worked out in the browser, not in the run
     */
    boolean isDynamicJavaScript();

    /**
     * @return the pages of the result book as this actor shows them
     */
    PageSetChainProvider getPageSet(ResultWorkBook book);

    /**
     * @return true where the request's page shows one page of the result at a time
     */
    boolean isPageByPage(HttpServletRequest req);

    // web

    /**
     * @return the values the page template of the session is written with
     */
    Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor);

    /**
     * Writes the page of the session with the values of the context.
     */
    void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                   ReportSessionIDInfor sessionIDInfor) throws IOException;

    /**
     * @return the name of the client panel that shows the session, e.g. "page"
     */
    String panelType();

    /**
     * @return the configuration of the client panel that shows the request's session
     */
    JSONObject panelConfig(Repository repository) throws JSONException;

    /**
     * @return the toolbars of the page of the request's session
     */
    ToolBarManager[] toolbarManagers(Repository repository);

    /**
     * Puts what the page takes from the request's session into the page's context.
     */
    void dealWithSessionInfo(Repository repository, HttpServletRequest req, Calculator calculator,
                             Map<String, Object> context, boolean isDebug);

    /**
     * @return the settings of this actor a phone shows the session with, null where it has none
     */
    JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException;

    /**
     * @return how the results of a scheduled run with this actor are shown
     */
    ScheduleShowType getScheduleShowType();

    // log

    /**
     * @return the kind of execution a run with this actor is recorded as
     */
    DeclareRecordType getRecordType();

    /**
     * @return true where the log settings record the runs of this actor
     */
    boolean shouldRecord();
}
