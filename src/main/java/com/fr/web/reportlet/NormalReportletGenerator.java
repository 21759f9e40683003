package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the reportlet of a template of the reportlets folder that a request names by
 * "reportlet=path.cpt".
 */
public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    public Reportlet generateReportlet(HttpServletRequest req) {
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        return path != null && path.endsWith(".cpt") ? new TemplateReportlet(path) : null;
    }
}
