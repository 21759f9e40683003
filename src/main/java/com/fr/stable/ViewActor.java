package com.fr.stable;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.core.calc.AnalyBoxCEFactory;
import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.fun.FunctionProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs a template to be viewed whole, not cut into pages, on the view panel, where the reader may
 * sort its rows and columns: the result is an analysis sheet of cells that know their neighbours.
 */
public class ViewActor extends PageActor {

    public AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor executor) {
        // A sort needs cells that know their neighbours, so the view gets an analysis sheet in
        // place of the page sheet.
        return new AnalysisRWorkSheet();
    }

    public BoxCEFactory createBoxFactory() {
        // Goes with the analysis sheet above; the two are overridden together.
        return new AnalyBoxCEFactory();
    }

    /**
     * Keeps the box elements under each cell, which a sort of the view moves with it.
     */
    public void release(ExpandSheetExecutor executor) {
        executor.releaseWithoutTableData(true);
    }

    public String panelType() {
        // The client opens the view panel, not the page panel PageActor names.
        return "view";
    }

    /**
     * @return false: the report is shown whole; the use of the view is recorded
     */
    public boolean isPageByPage(HttpServletRequest req) {
        // The view's use is counted only where a function processor is installed; the request is
        // not read and the answer is false either way.
        FunctionProcessor p = ExtraClassManager.getInstance().getFunctionProcessor();
        if (p != null) {
            p.recordFunction(ReportFunctionProcessor.VIEW);
        }
        return false;
    }

    /**
     * @return the pages of the book, each report whole on one page
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return getWholePageSet(book);
    }
}
