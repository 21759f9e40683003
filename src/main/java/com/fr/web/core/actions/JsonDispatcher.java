package com.fr.web.core.actions;

import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reserve.ReportletDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the JSON requests of the mobile client: the report of a session as the mobile client
 * first takes it, its mobile attributes, sheets and parameter widgets.
 */
public class JsonDispatcher {

    private static final JsonDispatcher INSTANCE = new JsonDispatcher();

    private JsonDispatcher() {
    }

    public static JsonDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the mobile JSON of the report session of the id.
     */
    public void dispatch(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        // This check also fails for null. So an id with no session and an id of a session that is
        // not a report session are both answered as timed out.
        if (!(infor instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportSessionIDInfor reportInfor = (ReportSessionIDInfor) infor;
        // The session's own actor goes along, so the mobile JSON is made the way that session
        // shows its report.
        ReportletDealWith.dealWithMobile(req, res, reportInfor, reportInfor.getActor());
    }
}
