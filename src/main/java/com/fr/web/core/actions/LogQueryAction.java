package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecord;
import com.fr.record.RecordManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the log records of a kind ("kind": exe, exp, prt, err, js; all where it is not given), the
 * latest first, one page ("page", from 1) of "pageSize" records at a time.
 */
public class LogQueryAction extends ActionNoSessionCMD {

    /**
     * Used when pageSize is missing or below 1.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    public String getCMD() {
        return "fg_query";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // No text or time filter is applied, only the kind.
        writeRecords(req, res, WebUtils.getHTTPRequestParameter(req, "kind"), null, null, null);
    }

    /**
     * Answers the page of the records that fit the filters the request asks for as
     * {"total": n, "page": p, "pageSize": s, "records": [..]}.
     */
    static void writeRecords(HttpServletRequest req, HttpServletResponse res, String kind, String text,
                             Date from, Date to) throws Exception {
        // A page below 1, or a missing page, reads as the first page.
        int page = Math.max(1, WebUtils.getHTTPRequestIntParameter(req, "page", 1));
        int pageSize = WebUtils.getHTTPRequestIntParameter(req, "pageSize", DEFAULT_PAGE_SIZE);
        // A size of 0 or less would ask for no records, so it falls back to 20.
        if (pageSize < 1) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        RecordManager manager = FRContext.getLogger().getRecordManager();
        JSONArray records = JSONArray.create();
        // The offset counts from record 0: page 3 at 20 a page starts at record 40.
        for (DBRecord record : manager.getRecords(kind, text, from, to, (page - 1) * pageSize, pageSize)) {
            records.put(record.createJSONObject(false));
        }
        // The total is counted with the same filters but without paging, so the client can work
        // out the number of pages: 45 records at 20 make 3.
        WebUtils.printAsJSON(res, JSONObject.create().put("total", manager.getRecordCount(kind, text, from, to))
                .put("page", page).put("pageSize", pageSize).put("records", records));
    }
}
