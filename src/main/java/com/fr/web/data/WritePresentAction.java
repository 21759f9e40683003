package com.fr.web.data;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A value the reader enters into a cell of a write session, shown through the cell's present.
 */
public class WritePresentAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "present_w_value";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session of the ID is cast to a report session, so a session of any other kind throws
        // ClassCastException here.
        CalculatableAction.present((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID), req, res);
    }
}
