package com.fr.web.reportlet;

import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Makes reportlets the program uses itself.
 */
public class ReportletUtils {

    private ReportletUtils() {
    }

    /**
     * @param classPathTemplate the class path of a template the program carries, e.g.
     *                          "/com/fr/web/log/logexe.cpt"
     * @return the reportlet that views the template with the actor and the parameters
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String classPathTemplate, Actor actor, Map parameterMap) {
        // A new reportlet each call; the map is kept by it, and its entries are put into every
        // session it makes.
        return new EmbeddedTplReportlet(classPathTemplate, actor, parameterMap);
    }
}
