package com.fr.stable;

import com.fr.base.TemplateUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.PerformanceProcessor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SchedulePageActor extends PageActor {

	public void flushHtml(HttpServletRequest req, HttpServletResponse res,
			Map<String, Object> params, ReportSessionIDInfor reportSessionInfor)
			throws IOException {
		if (needDocType(req)) {
			params.put("DOCTYPE",
					"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		}
		// The performance processor is optional. Without one, the fixed default script name is
		// used; with one, the name is chosen from the book path.
		PerformanceProcessor per = (PerformanceProcessor)ExtraClassManager.getInstance().getSingle("PerformanceProcessor");
		String bookPath = reportSessionInfor.getBookPath();
		//加进needChartJS
		params.put("chartJsName", per == null ? "finereport.chart.js" : per.analysisNeedChartJsName(bookPath));
        
        FunctionProcessor p = ExtraClassManager.getInstance().getFunctionProcessor();
        if (p != null){
            p.recordFunction(ReportFunctionProcessor.PAGE);
        }
		
		//列表页面中，增加“查看时间”参数。
		params.put("currentRes", escapeScriptText(WebUtils.getHTTPRequestParameter(req, "currentRes")));
		// schedule_list.tpl is rendered from params on the next step, so currentRes and fireTime
		// must already be in the map at that point.
		params.put("fireTime", escapeScriptText(WebUtils.getHTTPRequestParameter(req, "fireTime")));
		//list页面--schedule_list.tpl
		String preViewJsp = TemplateUtils.renderTemplate("/com/fr/schedule/web/tpl/schedule_list.tpl", params);
		// The rendered list fragment is stored under reportListScript so that the outer page
		// template, written from the same map, can embed it.
		params.put("reportListScript", preViewJsp);
		//将params拼接到页面模板上之后，渲染出来
		WebUtils.writeOutTemplate(ReportWebUtils.getPagePath(), res, params);			
	}

	private static String escapeScriptText(String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length; each escaped character grows from one to six
		// characters, so the builder may have to expand.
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
