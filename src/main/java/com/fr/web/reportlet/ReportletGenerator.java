package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the reportlet of a kind of request; the modules register theirs under the mark
 * "ReportletGenerator".
 */
public interface ReportletGenerator {

    /**
     * @return the reportlet the request asks for, null where it asks for none of this kind
     */
    Reportlet generateReportlet(HttpServletRequest req);
}
