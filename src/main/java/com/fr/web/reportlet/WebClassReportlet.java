/*
 * Wraps another Reportlet. The workbook it creates is wrapped with a class path in a
 * WebClassTemplateWorkBook, and session creation is passed straight to the wrapped reportlet.
 */
package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WebClassTemplateWorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebClassReportlet extends Reportlet {
	private String classPath;
	private Reportlet reportlet;

	public WebClassReportlet(String classPath, Reportlet reportlet) {
		this.classPath = classPath;
		this.reportlet = reportlet;
	}

	public void setTplPath(String reportletPath) {
		// Changes only the class path; the wrapped reportlet keeps its own template path.
		this.classPath = reportletPath;
	}

	public void setParameterMap(Map map) {
	}

	public TemplateWorkBook createReport(ReportletRequest req)
			throws WebletException {
		TemplateWorkBook workbook = reportlet.createReport(req);
		// A null workbook from the wrapped reportlet is returned as null instead of being wrapped.
		if (workbook != null) {
			return new WebClassTemplateWorkBook(classPath, workbook);
		}
		return null;
	}

	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map map) throws WebletException {

		return reportlet.createSessionIDInfor(req, sessionID, map);

	}
}
