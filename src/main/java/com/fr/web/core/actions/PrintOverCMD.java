/*
 * Handles the printover command, which the applet uses to record whether its printing has
 * finished. The flag is kept on the report session so that IsPrintOverCMD can read it back.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet 方式下, 设置applet打印是否完成的标志
 *
 */
public class PrintOverCMD extends ActionNoSessionCMD {


    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {

        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (reportSessionIDInfor == null) {

            // With no session there is nothing to update, and nothing is written back.
            return;
        }
        // Boolean.valueOf turns a missing or non-"true" printvalue into false.
        reportSessionIDInfor.setAppletPrintOver(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "printvalue")));
    }

    public String getCMD() {

        return "printover";
    }
}
