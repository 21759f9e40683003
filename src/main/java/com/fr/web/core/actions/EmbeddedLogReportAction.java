/*
 * Handles the fg_exe command by running the built-in logexe.cpt template as an embedded reportlet
 * with the page actor and an empty parameter map, leaving request handling and rendering to
 * ReportletDealWith.
 */
package com.fr.web.core.actions;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbeddedLogReportAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexe.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
	}

	public String getCMD() {
		return "fg_exe";
	}
}
