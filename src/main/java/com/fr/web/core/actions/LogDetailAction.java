package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.record.DBRecord;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers one log record ("id") with its detail, an empty object where there is no such record.
 */
public class LogDetailAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_detail";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing id asks for record 0.
        DBRecord record = FRContext.getLogger().getRecordManager().getRecord(
                WebUtils.getHTTPRequestIntParameter(req, "id", 0));
        // True asks for the record with its detail; the list in LogQueryAction asks without it.
        WebUtils.printAsJSON(res, record == null ? JSONObject.create() : record.createJSONObject(true));
    }
}
