package com.fr.main.workbook;

import com.fr.base.BaseFormula;
import com.fr.base.TableData;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.ReportPageSetChain;
import com.fr.report.cell.CellElement;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What running a template gives: its result sheets by index and name, with the parameters it
 * ran with. Data sets and file attributes are those of the template.
 */
public class ResultWorkBook implements FineBook {

    private List<ResultReport> reports = new ArrayList<ResultReport>();
    private List<String> reportNames = new ArrayList<String>();
    /**
     * This is an immutable empty map until setExecuteParameters is called. That method stores the
     * map as given, without copying.
     */
    private Map executeParameters = Collections.EMPTY_MAP;
    /**
     * Not serialised. After deserialisation it is null, so the file attributes read as null and
     * there are no data sets until the template is set again.
     */
    private transient FineBook templateWorkBook;

    /**
     * Adds the result sheet under the name; the sheet then belongs to this workbook.
     */
    public void addReport(String name, ResultReport report) {
        reports.add(report);
        reportNames.add(name);
        // The sheet is given this workbook as its owner.
        report.setResultWorkBook(this);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return getResultReport(index);
    }

    public ResultReport getResultReport(int index) {
        return index >= 0 && index < reports.size() ? reports.get(index) : null;
    }

    public String getReportName(int index) {
        return index >= 0 && index < reportNames.size() ? reportNames.get(index) : null;
    }

    /**
     * @return true where the sheet at the index is one element case
     */
    public boolean isElementCaseBook(int index) {
        return getReport(index) instanceof ECReport;
    }

    public ECReport getElementCaseReport(int index) {
        return isElementCaseBook(index) ? (ECReport) getReport(index) : null;
    }

    /**
     * @return the parameters the template ran with
     */
    public Map getExecuteParameters() {
        return executeParameters;
    }

    public void setExecuteParameters(Map executeParameters) {
        this.executeParameters = executeParameters;
    }

    /**
     * Sets the template this is the result of, whose data sets and file attributes it has.
     */
    public void setTemplateWorkBook(FineBook templateWorkBook) {
        this.templateWorkBook = templateWorkBook;
    }

    public IOFileAttrMark getAttrMark(String tag) {
        return templateWorkBook == null ? null : templateWorkBook.getAttrMark(tag);
    }

    public ReportWebAttr getReportWebAttr() {
        return templateWorkBook == null ? null : templateWorkBook.getReportWebAttr();
    }

    public ElementCaseMobileAttr getReportMobileAttr() {
        return templateWorkBook == null ? null : templateWorkBook.getReportMobileAttr();
    }

    /**
     * @param paperSettings the paper each report is cut into pages by, by index; a report the list
     *                      has none for is cut by its own
     * @return the pages of the reports one after another
     */
    public PageSetChainProvider generateReportPageSet(List paperSettings) {
        return new ReportPageSetChain(this, paperSettings);
    }

    /**
     * @return each sheet as {"name": .., "rows": [[value, ..], ..]}: the value of the cell at each
     * place of its element case (a formula's result), "" where no cell starts; a sheet that is not
     * one element case has no rows
     */
    public JSONArray parseToJSONArray() throws JSONException {
        JSONArray sheets = JSONArray.create();
        for (int i = 0; i < getReportCount(); i++) {
            JSONArray rows = JSONArray.create();
            ECReport report = getElementCaseReport(i);
            // A sheet that is not one element case leaves report null, so this loop never runs and
            // its rows stay empty.
            for (int r = 0; report != null && r < report.getRowCount(); r++) {
                JSONArray row = JSONArray.create();
                for (int c = 0; c < report.getColumnCount(); c++) {
                    CellElement cell = report.getCellElement(c, r);
                    // Only the place where a cell starts gives its value. For example, a cell at
                    // column 0 that spans two columns gives its value at column 0 and "" at column
                    // 1.
                    Object value = cell == null || cell.getColumn() != c || cell.getRow() != r ? null : cell.getValue();
                    // A formula is replaced by its computed result.
                    value = value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
                    // Numbers and booleans keep their JSON types, null becomes "", and anything
                    // else is written as text.
                    row.put(value == null ? "" : value instanceof Number || value instanceof Boolean ? value : value.toString());
                }
                rows.put(row);
            }
            sheets.put(JSONObject.create().put("name", getReportName(i)).put("rows", rows));
        }
        return sheets;
    }

    public TableData getTableData(String name) {
        return templateWorkBook == null ? null : templateWorkBook.getTableData(name);
    }

    public void putTableData(String name, TableData tableData) {
        // The data set goes into the template, so setTemplateWorkBook must have been called first.
        templateWorkBook.putTableData(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        // With no template there are no data sets, so the iterator is empty rather than null.
        return templateWorkBook == null ? Collections.EMPTY_LIST.iterator() : templateWorkBook.getTableDataNameIterator();
    }
}
