package com.fr.web.core.actions;

import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.JSONWriteOutlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the sheets of a write session as JSON pages, each with what the sheet's checks find
 * ("fr_verifyinfo": success, and the messages and cells of the checks that fail).
 */
public class AnalysisJsonWriter {

    private AnalysisJsonWriter() {
    }

    /**
     * Adds a page for each sheet of the session.
     *
     * @param withCells whether the page holds the sheet's cells too, or only what its checks find
     */
    public static void write(HttpServletRequest req, boolean withCells, ReportSessionIDInfor infor, JSONArray pages) throws Exception {
        // One page per sheet, in sheet order.
        for (int i = 0; i < infor.getReportCount(); i++) {
            write(req, withCells, infor, i, pages);
        }
    }

    /**
     * Adds the page of the sheet at the index.
     */
    public static void write(HttpServletRequest req, boolean withCells, ReportSessionIDInfor infor, int reportIndex, JSONArray pages) throws Exception {
        ResultReport report = infor.getReport2Show(reportIndex);
        // Without cells, or for a sheet that is not an ECReport, the page holds only
        // "fr_verifyinfo".
        JSONObject page = new JSONObject();
        if (withCells && report instanceof ECReport) {
            ECReport ecReport = (ECReport) report;
            ReportRepositoryDeal repository = new ReportRepositoryDeal(req, infor, 96);
            page = new JSONWriteOutlet(new WebElementReportCase(ecReport, repository), repository, null,
                    ecReport.getReportSettings()).out();
        }
        // Put after the outlet's JSON, so it replaces any key of the same name.
        page.put("fr_verifyinfo", verifyInfo(report));
        pages.put(page);
    }

    private static JSONObject verifyInfo(ResultReport report) throws JSONException {
        JSONArray messages = new JSONArray();
        JSONArray cells = new JSONArray();
        // Only write sheets are checked. Every other sheet is reported as a success.
        if (report instanceof WriteECReport) {
            VerifyResult[] results = ((WriteECReport) report).checkVerifiers();
            for (int i = 0; i < results.length; i++) {
                // Any status other than SUCCESS counts as failing.
                if (results[i].getType() != Verifier.Status.SUCCESS) {
                    messages.put(results[i].getMessage());
                    for (int j = 0; j < results[i].getColumnRows().length; j++) {
                        // The cells of all failing checks go into one flat array, not grouped by
                        // message.
                        cells.put(results[i].getColumnRows()[j]);
                    }
                }
            }
        }
        JSONObject info = new JSONObject();
        // For example, 2 failing checks covering 3 cells give success false, 2 messages and 3
        // cells.
        info.put("success", messages.length() == 0);
        // "info" and "cells" appear only when some check failed.
        if (messages.length() > 0) {
            info.put("info", messages);
            info.put("cells", cells);
        }
        return info;
    }
}
