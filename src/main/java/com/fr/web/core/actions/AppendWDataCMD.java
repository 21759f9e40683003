/*
 * Handles the append_w_data command by looking up the report session for the given ID and handing
 * the request to WDataWriter to write the appended data. A missing session, for example one that
 * has expired, is reported through the shared error handler instead.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 向页面追加数据, 会话超时时输出错误
 */
public class AppendWDataCMD extends ActionNoSessionCMD {
    public String getCMD() {
        return "append_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        // A null lookup means the session is gone. The error message carries the ID and nothing
        // else is written.
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        WDataWriter.writeAppendData(info, req, res);
    }
}
