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

import java.util.Iterator;
import java.util.Map;

/**
 * The template a Java class made for a reportlet: it is that class's workbook, known by the
 * class's path.
 */
public class WebClassTemplateWorkBook implements TemplateWorkBook {

    private final String classPath;
    /**
     * Every call except getClassPath goes to this book. Reads, runs and data set changes act on
     * that book itself, not on a copy.
     */
    private final TemplateWorkBook book;

    /**
     * Neither argument is checked here. A null book fails only on the first call handed to it.
     */
    public WebClassTemplateWorkBook(String classPath, TemplateWorkBook book) {
        this.classPath = classPath;
        this.book = book;
    }

    /**
     * The path plays no part in any call handed to the book.
     */
    public String getClassPath() {
        return classPath;
    }

    public TemplateReport getTemplateReport(int index) {
        return book.getTemplateReport(index);
    }

    public ReportParameterAttr getReportParameterAttr() {
        return book.getReportParameterAttr();
    }

    public Parameter[] getParameters() {
        return book.getParameters();
    }

    /**
     * The class's own workbook runs; this wrapper adds nothing to the parameters or the result.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return book.execute(parameterMap, actor);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex) {
        return book.execute(parameterMap, actor, reportIndex);
    }

    public int getReportCount() {
        return book.getReportCount();
    }

    public Report getReport(int index) {
        return book.getReport(index);
    }

    public String getReportName(int index) {
        return book.getReportName(index);
    }

    public ECReport getElementCaseReport(int index) {
        return book.getElementCaseReport(index);
    }

    public IOFileAttrMark getAttrMark(String tag) {
        return book.getAttrMark(tag);
    }

    public ReportWebAttr getReportWebAttr() {
        return book.getReportWebAttr();
    }

    public ElementCaseMobileAttr getReportMobileAttr() {
        return book.getReportMobileAttr();
    }

    public TableData getTableData(String name) {
        return book.getTableData(name);
    }

    /**
     * This changes the wrapped book, so every holder of that book sees the new data set.
     */
    public void putTableData(String name, TableData tableData) {
        book.putTableData(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return book.getTableDataNameIterator();
    }
}
