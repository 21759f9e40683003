package com.fr.stable;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * The page actor of a request that asks not to cut by page size (__bypagesize__=false): the page
 * panel shows each report whole.
 */
public class NoPageActor extends PageActor {

    public boolean isPageByPage(HttpServletRequest req) {
        // The unpaged mode is counted only where a function processor is installed; the answer is
        // false either way.
        FunctionProcessor p = ExtraClassManager.getInstance().getFunctionProcessor();
        if (p != null) {
            p.recordFunction(ReportFunctionProcessor.PAGE_SIZE_FLASE);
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
