package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A plug-in's treatment of a reportlet's session before its page is written; registered under
 * "ReportPretreatmentProcessor".
 */
public interface ReportPretreatmentProcessor {

    /**
     * Called with the session's ID; any exception it throws goes on to the caller.
     */
    void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
