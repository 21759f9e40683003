/*
 * This is a schedule page actor that never paginates. isPageByPage records PAGE_SIZE_FLASE with
 * the registered FunctionProcessor, if one exists, and then returns false. getPageSet asks the
 * workbook for its report page set, passing null.
 */
package com.fr.stable;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionProcessor;

import javax.servlet.http.HttpServletRequest;

public class ScheduleNoPageActor extends SchedulePageActor {

	@Override
	public boolean isPageByPage(HttpServletRequest req) {
		FunctionProcessor p = ExtraClassManager.getInstance().getFunctionProcessor();
        if (p != null){
        	p.recordFunction(ReportFunctionProcessor.PAGE_SIZE_FLASE);
        }
		return false;
	}
	@Override
	public PageSetChainProvider getPageSet(ResultWorkBook workbook) {
		// A null workbook yields null instead of a NullPointerException.
		return workbook == null ? null : workbook.generateReportPageSet(null);
	}
}
