package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.web.core.Reportlet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the reportlet a request names by "reportlet=": a template of the reportlets folder
 * ("path.cpt"), or a Java class, a reportlet of its own, by its class name.
 */
public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * @return null where the request names no reportlet, or a class that is none
     */
    public Reportlet generateReportlet(HttpServletRequest req) {
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (path == null) {
            return null;
        }
        // A name ending in ".cpt" is a template; any other is taken as a class name.
        if (path.endsWith(".cpt")) {
            return new TemplateReportlet(path);
        }
        try {
            // The class is loaded without being initialized, so the static code of a class that is
            // no Reportlet never runs.
            Class<?> reportletClass = Class.forName(path, false, NormalReportletGenerator.class.getClassLoader());
            if (!Reportlet.class.isAssignableFrom(reportletClass)) {
                return null;
            }
            // A new instance for each request, made by the public no-argument constructor.
            return new WebClassReportlet(path, (Reportlet) reportletClass.newInstance());
        } catch (Exception e) {
            FRContext.getLogger().error("Reportlet " + path + " could not be made: " + e.getMessage(), e);
            return null;
        }
    }
}
