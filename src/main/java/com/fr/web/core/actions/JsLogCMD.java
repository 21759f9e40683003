package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.record.DBRecord;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Records a log line a web client sends ("message", at "level", INFO where not given) as a log
 * record of kind js, with the template the client shows; a line with no message is not recorded.
 */
public class JsLogCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "log";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String message = WebUtils.getHTTPRequestParameter(req, "message");
        // A line with no message is dropped without an error, and the answer stays empty.
        if (StringUtils.isEmpty(message)) {
            return;
        }
        String level = WebUtils.getHTTPRequestParameter(req, "level");
        // The level is upper-cased, so "warn" and "WARN" record alike; a missing or empty level
        // records as INFO.
        FRContext.getLogger().getRecordManager().recordInfo(new DBRecord(DBRecord.JS,
                StringUtils.isEmpty(level) ? "INFO" : level.toUpperCase(), WebUtils.getReportTitleFromRequest(req),
                message, null));
    }
}
