/*
 * Answers the is_printover command with "true" or "false", reporting the applet-print-finished
 * flag of the report session.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is to echo whether the content in applet is printed successfully.
 */
public class IsPrintOverCMD extends ActionNoSessionCMD {

    public String getCMD() {

        return "is_printover";

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {

        // This defaults to true, so a missing or expired session reads as finished and the client
        // is not left waiting.
        boolean isOver = true;
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (reportSessionIDInfor != null) {
            isOver = reportSessionIDInfor.isAppletPrintOver();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(isOver + "");
        out.flush();
        out.close();
    }
}
