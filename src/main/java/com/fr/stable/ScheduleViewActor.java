/*
 * Renders the schedule list page for the non-paged view. flushHtml always puts the DOCTYPE and a
 * fixed chart script name into params, adds the escaped currentRes and fireTime parameters,
 * renders schedule_list.tpl into reportListScript, and writes the page template to the response.
 * Unlike SchedulePageActor, it records no function and consults no performance processor.
 */
package com.fr.stable;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleViewActor extends ViewActor {

	public void flushHtml(HttpServletRequest req, HttpServletResponse res,
			Map<String, Object> params, ReportSessionIDInfor reportSessionInfor)
			throws IOException {
		params.put("DOCTYPE",
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		
		// The script name is fixed here, whereas SchedulePageActor may let a performance processor
		// choose it.
		params.put("chartJsName", "finereport.chart.js");

		//列表页面中，增加“查看时间”参数。
		params.put("currentRes", escapeScriptText(WebUtils.getHTTPRequestParameter(req, "currentRes")));
		params.put("fireTime", escapeScriptText(WebUtils.getHTTPRequestParameter(req, "fireTime")));
		//list页面--schedule_list.tpl
		String preViewJsp = TemplateUtils.renderTemplate("/com/fr/schedule/web/tpl/schedule_list.tpl", params);
		// The fragment must be stored after rendering, because the outer page template reads
		// reportListScript from the same map.
		params.put("reportListScript", preViewJsp);
		//将params拼接到页面模板上之后，渲染出来
		WebUtils.writeOutTemplate(ReportWebUtils.getPagePath(), res, params);			
	}

	private static String escapeScriptText(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': case '"': case '\'': case '<': case '>': case '&':
				case '\n': case '\r': case '\u2028': case '\u2029':
					sb.append(String.format("\\u%04x", (int) c));
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
