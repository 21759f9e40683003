package com.fr.stable;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs a template to be viewed whole, not cut into pages, on the view panel.
 */
public class ViewActor extends PageActor {

    public String panelType() {
        return "view";
    }

    /**
     * @return false: the report is shown whole; the use of the view is recorded
     */
    public boolean isPageByPage(HttpServletRequest req) {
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
