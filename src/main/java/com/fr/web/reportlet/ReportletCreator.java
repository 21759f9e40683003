package com.fr.web.reportlet;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.Reportlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the reportlet of a request by the reportlet generators the modules register, the first
 * that makes one.
 */
public class ReportletCreator implements WebletCreator {

    private static final ReportletCreator INSTANCE = new ReportletCreator();

    private ReportletCreator() {
    }

    public static ReportletCreator getInstance() {
        return INSTANCE;
    }

    public Weblet createWeblet(HttpServletRequest req) {
        // The generators are asked in the order the collection gives; the first reportlet made
        // wins, so later generators are not asked.
        ReportletGenerator[] generators = StableFactory.getMarkedObjectsFromCollection("ReportletGenerator", ReportletGenerator.class);
        for (ReportletGenerator generator : generators) {
            Reportlet reportlet = generator.generateReportlet(req);
            if (reportlet != null) {
                return reportlet;
            }
        }
        // Null where no generator makes one.
        return null;
    }
}
