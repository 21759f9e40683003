package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.block.TemplateElementCaseBlockImplement;
import com.fr.report.core.calc.box.BoxCEContext;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.JSONWriteOutlet;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The element case of a form: a template case that runs into a page sheet, over the data sets of
 * the form it is in.
 */
public class FormElementCase extends TemplateElementCaseBlockImplement implements FormElementCaseProvider {

    /**
     * The resolution the JSON of the mobile client is worked out in.
     */
    private static final int MOBILE_RESOLUTION = 96;

    private WorkSheetAttr workSheetAttr = new WorkSheetAttr();
    /**
     * Neither field is written by writeXML. The form holding the case sets both.
     */
    private transient TableDataSource tableDataSource;
    private transient String name;

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    public void setTabledataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    /**
     * @return the name of the widget holding the case
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies into the result sheet all the case holds but its cells.
     */
    public void cloneWithoutCellCase(AbstractResECWorkSheet result) throws CloneNotSupportedException {
        cloneWithoutCellCase(result.getBlock());
    }

    /**
     * Executes the case, as the form's cases are, into a page sheet.
     *
     * @return a book whose one report, named as the case, is the result
     */
    private ResultWorkBook execute(Map parameterMap) {
        // One name and one case, so the case is report 0 of the context. The page actor makes the
        // result a page sheet.
        BoxCEContext context = new BoxCEContext(new String[]{name}, new FormElementCase[]{this}, parameterMap,
                tableDataSource, ActorFactory.getActor("page"));
        ResultWorkBook book = new ResultWorkBook();
        book.setExecuteParameters(parameterMap);
        // The report is named after the case, so the name must be set before this runs.
        book.addReport(name, (ResultReport) context.execute(0));
        return book;
    }

    public PageSetProvider generateNewPageSet(Map parameterMap, FormSessionIDInfor sessionIDInfor) {
        FormElementCaseResultProvider result = new Result(execute(parameterMap));
        // Export and toJsonTag look the result up later under this same name.
        sessionIDInfor.putElementCaseResult(name, result);
        return generateCachedPageset(result);
    }

    /**
     * @return the pages of the result cut by the paper of the case
     */
    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
        return result.getResultWorkBook().generateReportPageSet(null);
    }

    public void export(OutputStream out, FormElementCaseResultProvider result, PageSetCreater creater,
                       HttpServletRequest req, FormSessionIDInfor sessionIDInfor, DeclareRecordType recordType) throws Exception {
        // Without a given result, the one kept in the session by generateNewPageSet is used, so
        // the case must have run in this session first.
        if (result == null) {
            result = sessionIDInfor.getElementCaseResult(name);
        }
        // Only the original-Excel record type uses the plain exporter. Every other type goes
        // through the paged one.
        ExcelExporter exporter = recordType == DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL
                ? new ExcelExporter() : new PageExcelExporter();
        exporter.export(out, result.getResultWorkBook(), creater, new ReportRepositoryDeal(req, sessionIDInfor), null);
    }

    /**
     * Writes the JSON of the report as the report's outlet writes it, with "sheetTotalPage" the
     * count of its pages.
     */
    public void toJsonTag(int reportIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer,
                          String sessionID, PageSetProvider pageSet) {
        // Needs the result generateNewPageSet kept under the case's name. The cast holds only for
        // a form session.
        ECReport report = ((FormSessionIDInfor) sessionIDInfor).getElementCaseResult(name)
                .getResultWorkBook().getElementCaseReport(reportIndex);
        // Sizes are worked out at the fixed MOBILE_RESOLUTION, whatever the request.
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, MOBILE_RESOLUTION);
        ReportPageAttrProvider attr = report.getReportPageAttr();
        // A report without page attributes has no frozen area. A frozen place that does not
        // validate is passed as null too.
        ColumnRow frozen = attr == null ? null : attr.getFreezeColumnRow();
        try {
            JSONObject jo = new JSONWriteOutlet(new WebElementReportCase(report, repository), repository,
                    ColumnRow.validate(frozen) ? frozen : null, report.getReportSettings()).out();
            jo.put("sheetTotalPage", pageSet.size());
            writer.write(jo.toString());
        } catch (Exception e) {
            // The method declares no checked exception, so a failing outlet ends the call as an
            // unchecked one.
            throw new RuntimeException(e);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WorkSheetAttr".equals(reader.getTagName())) {
            // Replaces the attribute with a new one read from the element.
            workSheetAttr = (WorkSheetAttr) reader.readXMLObject(new WorkSheetAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            writer.startTAG("WorkSheetAttr");
            workSheetAttr.writeXML(writer);
            writer.end();
        }
    }

    /**
     * What executing the case gave.
     */
    private static class Result implements FormElementCaseResultProvider {

        private final ResultWorkBook book;

        Result(ResultWorkBook book) {
            this.book = book;
        }

        public ResultWorkBook getResultWorkBook() {
            return book;
        }
    }
}
