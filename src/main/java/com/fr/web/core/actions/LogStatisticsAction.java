package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers how many log records of each kind were made from "from" to "to" (all times where not
 * given), as {"exe": n, "exp": n, "prt": n, "err": n, "js": n}.
 */
public class LogStatisticsAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_statistics";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing from or to goes in as null, which takes in all times at that end.
        WebUtils.printAsJSON(res, new JSONObject(FRContext.getLogger().getRecordManager().countByKind(
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "from"), true),
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "to"), true))));
    }
}
