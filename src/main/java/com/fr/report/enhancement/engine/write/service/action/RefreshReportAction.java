package com.fr.report.enhancement.engine.write.service.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Computes the report of the session again, with the parameters the request brings, so that what
 * was filled in and not submitted is dropped, and answers the sheet ("sheetIndex", all the sheets
 * laid out again where none is given) as sheet_info does.
 */
public class RefreshReportAction extends ActionNoSessionCMD {

    private final SheetInfoAction sheetInfo = new SheetInfoAction();

    @Override
    public String getCMD() {
        return "refresh_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // The parameters reach the session before its pages are cleared, so the sheet is computed
        // again with them.
        sessionIDInfor.applyParameter(WebUtils.parameters4SessionIDInfor(req));
        // the next sheet asked for is computed again, and the page's layout, made where there is
        // none yet, is laid out again from it (all the sheets where no sheet is asked for)
        sessionIDInfor.clearPageSet();
        // This makes the book where the session has none yet, before sheet_info answers from it.
        WriteEnhanceActionHelper.getBook(sessionIDInfor);
        // The answer is the one sheet_info gives, for the same request and session.
        sheetInfo.actionCMD(req, res, sessionID);
    }
}
