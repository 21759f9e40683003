package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet request made of an HTTP request.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    /**
     * @return the reportlet request of the HTTP request; its parameters are those of the request
     */
    public static ReportletRequest getInstance(final HttpServletRequest req) {
        // The request is read on each call, not copied, so a parameter is what the request holds
        // when asked.
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                return WebUtils.getHTTPRequestParameter(req, name);
            }
        };
    }
}
