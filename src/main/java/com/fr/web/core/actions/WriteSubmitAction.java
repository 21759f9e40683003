package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.write.SubmitHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交填报: the write book of the session goes through the checks of its sheets, then through the
 * submit jobs of its template, each sheet the DML report of its jobs. Writes {"success":true}, or
 * {"error":..} with the message of what failed, the first failing check's where one fails.
 */
public class WriteSubmitAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "submit_w_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session must be a report session whose book to show is a WriteWorkBook.
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject answer = new JSONObject();
        // The lock is the session object, so two submits of one session, or other work locked on
        // it, never run on its book at the same time.
        synchronized (infor) {
            try {
                SubmitHelper.submit((WriteWorkBook) infor.getWorkBook2Show(), infor.getWorkBookDefine(),
                        infor.getParameterMap4Execute(), infor);
                answer.put("success", true);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                answer.put("error", e.getMessage());
            }
        }
        // The answer is written after the lock is released, so a slow client never holds the
        // session.
        PrintWriter out = WebUtils.createPrintWriter(res);
        answer.write(out);
        out.flush();
        out.close();
    }
}
