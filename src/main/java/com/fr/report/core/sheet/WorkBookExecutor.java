package com.fr.report.core.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Executes the sheets of a book into the result book of the actor.
 */
public class WorkBookExecutor {

    protected final WorkBook book;
    /**
     * What the actor keeps over the execution, shared with the result book it makes.
     */
    protected final Map cachedAttribute;

    public WorkBookExecutor(WorkBook book, Map cachedAttribute) {
        this.book = book;
        this.cachedAttribute = cachedAttribute;
    }

    /**
     * @param reportIndex the sheet to execute, -1 for all; the others stay {@link ResultReport#EMPTY}
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex) {
        ResultWorkBook result = actor.createResultBook(cachedAttribute);
        result.setTemplateWorkBook(book);
        result.setExecuteParameters(parameterMap);
        SheetSequenceExecutor sequence = new SheetSequenceExecutor(book, parameterMap, actor);
        // The chosen sheet is executed first; an index out of range executes nothing, so every
        // sheet stays EMPTY.
        if (reportIndex >= 0 && reportIndex < book.getReportCount()) {
            sequence.execute(reportIndex);
        }
        for (int i = 0; i < book.getReportCount(); i++) {
            // a sheet another one names is executed with it
            Object report = reportIndex < 0 ? sequence.execute(i) : sequence.getResultByIndex(i);
            // A null result, from a report that is no WorkSheet or a sheet not run, is added as
            // EMPTY, so every name keeps its place in the result book.
            result.addReport(book.getReportName(i), report == null ? ResultReport.EMPTY : (ResultReport) report);
        }
        return result;
    }
}
