/*
 * Returns the in-memory log records kept for the id request parameter as XML, then clears that
 * id's printed records.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.LogRecordTime;
import com.fr.general.LogUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取log消息, 并且清空该id的内存.
 */
public class LogMessageAction extends UserActionCMD {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object userID)
            throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        List userLogRecords = FRContext.getLogger().getUserLogRecords(id);
        OutputStream o = res.getOutputStream();
        // The raw list is copied into a LogRecordTime array because that is the type the XML
        // writer takes.
        LogRecordTime[] records = (LogRecordTime[]) userLogRecords.toArray(new LogRecordTime[userLogRecords.size()]);
        LogUtils.writeXMLFileLogRecords(records, o);
        o.flush();
        o.close();
        // Clearing runs only after the records were written and flushed; if writing throws, the
        // records stay for the next request.
        FRContext.getLogger().clearPrintedLogRecords(id);
    }

    /**
     * cmd 命令
     *
     * @return cmd
     */
    public String getCMD() {
        return "get_log_message";
    }

}
