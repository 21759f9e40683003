package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the counts a chart of the log over time shows: how many records of a kind ("kind", all
 * where not given) were made on each day from "from" to "to", as [{"date": "yyyy-MM-dd", "count": n}..].
 */
public class LogChartAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_chart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing kind goes in as null, and from and to are parsed the same way
        // LogStatisticsAction parses them.
        Map<String, Integer> counts = FRContext.getLogger().getRecordManager().countByDay(
                WebUtils.getHTTPRequestParameter(req, "kind"),
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "from"), true),
                DateUtils.string2Date(WebUtils.getHTTPRequestParameter(req, "to"), true));
        JSONArray days = JSONArray.create();
        // Days are written in the order the map returns them, so any order the client sees comes
        // from countByDay.
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            days.put(JSONObject.create().put("date", entry.getKey()).put("count", entry.getValue()));
        }
        WebUtils.printAsJSON(res, days);
    }
}
