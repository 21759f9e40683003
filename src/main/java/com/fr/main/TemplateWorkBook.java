package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.script.CalculatorKey;

import java.util.Map;

/**
 * A template: sheets of template cells, data sets and parameters, which run into a result
 * workbook.
 */
public interface TemplateWorkBook extends FineBook {

    /** The attribute of a calculation that holds the template being run. */
    CalculatorKey KEY = CalculatorKey.createKey("TemplateWorkBook");

    /**
     * This is the same sheet as getReport, typed as a template sheet. WorkBook gives null for an
     * index out of range.
     */
    TemplateReport getTemplateReport(int index);

    /**
     * This may be null: WorkBook sets it only when its file has a ReportParameterAttr element.
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * @return the parameters of the template and of its data sets, and the global ones
     */
    Parameter[] getParameters();

    /**
     * Runs every sheet with the parameters.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);

    /**
     * Runs the sheet at the index with the parameters; the other sheets stay
     * {@link com.fr.report.report.ResultReport#EMPTY} till they are asked for.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex);
}
