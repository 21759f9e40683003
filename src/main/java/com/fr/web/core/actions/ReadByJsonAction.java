/*
 * Returns one report of a session as JSON on the "read_by_json" command. It first requires the
 * MobileShow license feature, then finds the session and picks the report by the reportIndex
 * parameter, which defaults to 0. A cut-page flag, read from the request or else from the report
 * parameters, decides whether the report is rendered page by page or as a whole. The rendered JSON
 * gains the total page count and the paging choice before it is written.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.JSONWriteOutlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过写JSON流方式读取模板数据
 */
public class ReadByJsonAction extends AbstractWebAction implements ActionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {

		// Without the feature, the request fails with an exception before any session lookup.
		if (!VT4FR.MobileShow.support()) {
			throw new RegistEditionException(VT4FR.MobileShow);
		}
		
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		if (reportSessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler()
					.error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		ECReport ecReport = (ECReport) reportSessionIDInfor.getReport2Show(WebUtils
				.getHTTPRequestIntParameter(req, "reportIndex", 0));
		Repository sessionRepository = new ReportRepositoryDeal(req,
				reportSessionIDInfor,
				96);
		
		//平台控制分页逻辑
		String cutPageFlag = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
		// The request parameter wins; the report parameters are read only when the request lacks
		// the flag.
		if(cutPageFlag == null){//优先从请求参数里面找
			Map paraMap = sessionRepository.getReportParameterMap();
			if(paraMap != null && paraMap.get("__cutpage__") != null ){
				cutPageFlag = paraMap.get("__cutpage__").toString();
			}
		}
		int currentPage = WebUtils.receivePageNumber(req);
		// Whenever a flag is present, page 0 is raised to 1, so paged output starts at the first
		// page.
		if(cutPageFlag != null && currentPage == 0){
			currentPage = 1;
		}
		// Stays 1 unless page-by-page rendering supplies its own total.
		int totalPage = 1;
		
		AbstractWebReportCase webReportExecuter = null;
		// Only "v", in any case, turns on page-by-page rendering; any other flag value still
		// renders the whole report.
		boolean isWriteByPage = "v".equalsIgnoreCase(cutPageFlag);
		//分页尊重模板的平台控制
		if (isWriteByPage) {
			webReportExecuter = new WebWriteByPageReportCase(ecReport,
					sessionRepository, currentPage);
            totalPage = ((WebWriteByPageReportCase) webReportExecuter).getTotalPage();
		} else {
			webReportExecuter = new WebElementReportCase(ecReport,
					sessionRepository);
		}
		
		JSONWriteOutlet jsonWriteOutlet = new JSONWriteOutlet(webReportExecuter,
				sessionRepository, this.getFrozenColumnRow(ecReport),
				ecReport.getReportSettings());
		JSONObject jo = jsonWriteOutlet.out();
		jo.put("sheetTotalPage", totalPage);//总页数
		jo.put("isCutPage", isWriteByPage);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(jo.toString());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "read_by_json";
	}

}
