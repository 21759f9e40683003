package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.actions.WDataWriter;
import com.fr.web.utils.WebUtils;
import com.fr.write.core.cal.BCE_WRITE;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Appends rows under the row of the cell "cell" (e.g. "B2") of the sheet "reportIndex", as
 * append_w_data does, or, with "type" "delete", deletes the row of the cell: its cells are marked
 * deleted, so that the page no longer shows them and the submit deletes their record. A delete
 * answers {"success":true,"row":..}, or {"error":..} where the sheet has no such row.
 */
public class AppendDeleteRowAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "append_delete_row";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Any type but "delete", a missing one included, goes to the append path, which writes its
        // own answer.
        if (!"delete".equals(WebUtils.getHTTPRequestParameter(req, "type"))) {
            WDataWriter.writeAppendData(sessionIDInfor, req, res);
            return;
        }
        // A missing sheet index means sheet 0.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ColumnRow cell = ColumnRow.valueOf(WebUtils.getHTTPRequestParameter(req, "cell"));
        JSONObject answer = JSONObject.create();
        // Locked on the session, so that two requests of one session never change its cells at
        // once.
        synchronized (sessionIDInfor) {
            // An index out of range gives no report, and so the error answer.
            ResultReport report = reportIndex < 0 || reportIndex >= sessionIDInfor.getReportCount() ? null : sessionIDInfor.getReport2Show(reportIndex);
            boolean deleted = false;
            // Only a calculatable result sheet and a valid cell name can match; anything else ends
            // in the error.
            if (report instanceof CalculatableResWorkSheet && ColumnRow.validate(cell)) {
                for (Iterator it = ((CalculatableResWorkSheet) report).cellIterator(); it.hasNext(); ) {
                    Object ce = it.next();
                    // Every BCE_WRITE cell of that row is handled, not only the named one; cells
                    // of other types are passed over.
                    if (ce instanceof BCE_WRITE && ((BCE_WRITE) ce).getRow() == cell.row) {
                        ((BCE_WRITE) ce).setDel(false);
                        deleted = true;
                    }
                }
            }
            if (deleted) {
                answer.put("success", true).put("row", cell.row);
            } else {
                answer.put("error", "No row of cell " + cell + " to delete in sheet " + reportIndex);
            }
        }
        // The answer is written only after the lock is given up.
        WebUtils.printAsJSON(res, answer);
    }
}
