package com.fr.web.core.actions;

import com.fr.general.DateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Finds the log records whose message or template holds a text ("text", whatever its case) made
 * from a time ("from") to a time ("to", both as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"), of a kind
 * ("kind"); a filter not given takes in every record. The answer is paged as {@link LogQueryAction}'s.
 */
public class LogSearchAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_search";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Any filter may be null, which takes in every record; page and pageSize follow the same
        // rules as fg_query.
        LogQueryAction.writeRecords(req, res, WebUtils.getHTTPRequestParameter(req, "kind"),
                WebUtils.getHTTPRequestParameter(req, "text"),
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "from"), true),
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "to"), true));
    }
}
