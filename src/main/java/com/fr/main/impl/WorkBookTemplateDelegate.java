package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportEntry;

import java.util.Iterator;
import java.util.Map;

/**
 * The template a session views, handed on to the template the cache keeps for its path.
 */
public class WorkBookTemplateDelegate implements TemplateWorkBook {

    private final ReportEntry entry;
    private final TemplateWorkBook fixedBook;

    /**
     * @param hasCluster true where the request comes from the cluster or the result cache: the
     *                   session then keeps the template it was made with, else it follows the entry
     */
    public WorkBookTemplateDelegate(ReportEntry entry, boolean hasCluster) {
        this.entry = entry;
        // A book taken here stays fixed for the session. A null one makes every call read the
        // entry again.
        this.fixedBook = hasCluster ? entry.getWorkBook() : null;
    }

    private TemplateWorkBook book() {
        // Without a fixed book, two calls may reach different templates if the entry's workbook
        // changes between them.
        return fixedBook != null ? fixedBook : entry.getWorkBook();
    }

    public TemplateReport getTemplateReport(int index) {
        return book().getTemplateReport(index);
    }

    public ReportParameterAttr getReportParameterAttr() {
        return book().getReportParameterAttr();
    }

    public Parameter[] getParameters() {
        return book().getParameters();
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // Running goes to whichever book the entry holds at this moment, unless the book is fixed.
        return book().execute(parameterMap, actor);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex) {
        return book().execute(parameterMap, actor, reportIndex);
    }

    public int getReportCount() {
        return book().getReportCount();
    }

    public Report getReport(int index) {
        return book().getReport(index);
    }

    public String getReportName(int index) {
        return book().getReportName(index);
    }

    public ECReport getElementCaseReport(int index) {
        return book().getElementCaseReport(index);
    }

    public IOFileAttrMark getAttrMark(String tag) {
        return book().getAttrMark(tag);
    }

    public ReportWebAttr getReportWebAttr() {
        return book().getReportWebAttr();
    }

    public ElementCaseMobileAttr getReportMobileAttr() {
        return book().getReportMobileAttr();
    }

    public TableData getTableData(String name) {
        return book().getTableData(name);
    }

    public void putTableData(String name, TableData tableData) {
        // The data set goes into the book the entry holds now. A book the entry gives later has it
        // only if it is the same object.
        book().putTableData(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return book().getTableDataNameIterator();
    }
}
