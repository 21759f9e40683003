package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A plug-in's answer to a reportlet request with a "format" (an export of its own); the plug-ins
 * register theirs under "FormatActionProvider".
 */
public interface FormatActionProvider {

    /**
     * @return the format this answers, e.g. "svg"
     */
    String getFormat();

    /**
     * Answers the request.
     */
    void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
