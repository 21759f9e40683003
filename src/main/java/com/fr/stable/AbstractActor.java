package com.fr.stable;

import com.fr.base.BaseFormula;
import com.fr.base.Margin;
import com.fr.base.PaperSetting;
import com.fr.base.PaperSize;
import com.fr.base.Style;
import com.fr.base.platform.schedule.ScheduleShowType;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the actors share: a run that makes result cells of values, with no relations between them
 * kept, into a plain result book, cut into pages by the paper of its reports; its page is the
 * page template with the context the report web utilities make.
 */
public abstract class AbstractActor implements Actor {

    public WorkBookExecutor createWorkBookExecutor(WorkBook book, Map cachedAttribute) {
        return new WorkBookExecutor(book, cachedAttribute);
    }

    public ResultWorkBook createResultBook(Map cachedAttribute) {
        return new ResultWorkBook();
    }

    public ResultECBlock createResultECBlock() {
        return new ResultECBlock();
    }

    public BoxCEFactory createBoxFactory() {
        return new BoxCEFactory();
    }

    public boolean willPreCalculate() {
        return false;
    }

    public boolean considerBuildRelation() {
        return false;
    }

    /**
     * The cell keeps the formula with its result, written for the cells the expansion made.
     */
    public void buildRelation(ExTool tool, Calculator calculator, BaseFormula formula, BaseFormula newFormula, BoxCEProvider box) {
        // The formula passed in is changed in place: it takes the text newFormula gives for this
        // box's place. The box then holds the formula, not a plain value.
        formula.setContent(newFormula.exStatement(calculator, ColumnRow.valueOf(box.getColumn(), box.getRow())));
        box.setValue(formula);
    }

    /**
     * A style the present gives becomes the cell's style, any other value its value.
     */
    public void present(CellElement cell, Present present, Object value) {
        // Only a Style changes how the cell looks; any other value, null among them, goes in as
        // the cell's value.
        if (value instanceof Style) {
            cell.setStyle((Style) value);
        } else {
            cell.setValue(value);
        }
    }

    /**
     * @return the attributes as they are where they are shared (they are never changed), else a new
     * set of the same attributes for the result cell
     */
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
        // A shared set is handed back as it is, so every result cell points at the same object.
        // Any other set is copied for writing, so a change to the result cell leaves the
        // template's set as it was.
        return attribute instanceof SharedOptionalAttribute ? attribute : attribute.lightClone4Write();
    }

    public CellElementAttribute createHyperCellAttr() {
        return CellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return CellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return CellElementAttribute.WIDGET;
    }

    public void cacheCellElement(AbstractResECWorkSheet sheet, int maxCellCount, int step, boolean expand) {
        // Moves the sheet's cells into the cache, no more than maxCellCount at a time, in steps of
        // step.
        sheet.getCellCase().toCache(maxCellCount, step, expand);
    }

    /**
     * Lets go of the expansion the result no longer needs.
     */
    public void release(ExpandSheetExecutor executor) {
        // an actor that builds the relations of the cells keeps them, to work the cells out again
        executor.releaseWithoutTableData(considerBuildRelation());
    }

    public boolean hasWidget() {
        return false;
    }

    public boolean isDynamicJavaScript() {
        return false;
    }

    /**
     * @return the pages of the book cut by the paper settings of its reports, null for no book
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        // One page set for the whole book, cut by each report's own paper setting.
        return book == null ? null : book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
    }

    /**
     * @return true: the result is shown one page at a time
     */
    public boolean isPageByPage(HttpServletRequest req) {
        return true;
    }

    /**
     * @return true where the page is written with a DOCTYPE: IE shows the page in its quirks mode,
     * without one
     */
    protected boolean needDocType(HttpServletRequest req) {
        return !Browser.IE.equals(Browser.resolve(req));
    }

    /**
     * @return the pages of the book with each report whole on one page: its paper as large as the
     * report, without margins; null for no book
     */
    protected PageSetChainProvider getWholePageSet(ResultWorkBook book) {
        // Each report gets one paper, added in report order, so paper i belongs to report i.
        if (book == null) {
            return null;
        }
        List<PaperSetting> papers = new ArrayList<PaperSetting>();
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
            UNIT width = UNIT.ZERO;
            // The height starts at the header and footer, so the page holds these as well as the
            // rows.
            UNIT height = settings.getHeaderHeight().add(settings.getFooterHeight());
            // A report that is not an ElementCase has no columns or rows to measure. Its paper is
            // zero wide and only as high as its header and footer.
            if (report instanceof ElementCase) {
                ElementCase elementCase = (ElementCase) report;
                for (int c = 0; c < elementCase.getColumnCount(); c++) {
                    width = width.add(elementCase.getColumnWidth(c));
                }
                for (int r = 0; r < elementCase.getRowCount(); r++) {
                    height = height.add(elementCase.getRowHeight(r));
                }
            }
            PaperSetting paper = new PaperSetting();
            paper.setPaperSize(new PaperSize(width, height));
            paper.setMargin(new Margin());
            papers.add(paper);
        }
        return book.generateReportPageSet(papers);
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor, this);
    }

    /**
     * Writes the page template with the values of the context put in.
     */
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                          ReportSessionIDInfor sessionIDInfor) throws IOException {
        // Every actor that keeps this method writes the same page path; only the context differs
        // between them.
        WebUtils.writeOutTemplate(ReportWebUtils.getPagePath(), res, context);
    }

    /**
     * @return the names of the session's sheets, for the panel's tabs, and the configuration of its
     * parameter panel, which the session keeps for the widget service
     */
    public JSONObject panelConfig(Repository repository) throws JSONException {
        // The repository's session has to be a ReportSession, or this cast throws
        // ClassCastException.
        FineBook book = ((ReportSession) RepositoryHelper.getSessionIDInfor(repository)).getContextBook();
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < book.getReportCount(); i++) {
            // The names go in report order, so tab i is report i.
            sheets.put(book.getReportName(i));
        }
        return JSONObject.create().put("sheets", sheets)
                .put("param", RTypeService.config4ParameterPanel(repository, ReportWebUtils.isShowParameterPanel(repository)));
    }

    /**
     * Puts the data stashed for the session (a page filled in part and kept) into the context,
     * where there is some.
     */
    public void dealWithSessionInfo(Repository repository, HttpServletRequest req, Calculator calculator,
                                    Map<String, Object> context, boolean isDebug) {
        // The value is put under the same key it is kept under, "stash_data".
        Object stashData = RepositoryHelper.getSessionIDInfor(repository).getAttribute("stash_data");
        if (stashData != null) {
            context.put("stash_data", stashData);
        }
    }

    /**
     * @return null: only filling in has settings for phones
     */
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        return null;
    }

    /**
     * @return page by page: the results of a report
     */
    public ScheduleShowType getScheduleShowType() {
        return ScheduleShowType.PAGE;
    }

    /**
     * @return the execution of a report viewed page by page
     */
    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_PAGE;
    }

    /**
     * @return true where the log settings record executions of viewed reports
     */
    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4page();
    }
}
