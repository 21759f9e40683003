/*
 * Reports whether a template exists in the current environment: for the "design_report_exist"
 * command it checks the report_path parameter and writes the answer in UTF-8.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检测当前模板是否存在的通道
 * 
 *
 */
public class DesignReportExistAction extends UserActionCMD {


	@Override
	public String getCMD() {
		return "design_report_exist";
	}

	

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv userEnv, Object userSession) throws Exception {
        String bookPath = WebUtils.getHTTPRequestParameter(req, "report_path");
        boolean isExist = FRContext.getCurrentEnv().isTemplateExist(bookPath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // print(boolean) writes the bare text true or false, not a JSON object.
        writer.print(isExist); 
        writer.flush();
        writer.close();

	}

}
