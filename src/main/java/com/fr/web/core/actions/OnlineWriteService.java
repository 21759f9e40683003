/*
 * Serves the "fr_write" op, which groups the online-write commands. process checks that the
 * licensed edition supports online writing and resolves the report session. It then saves any cell
 * edits sent as reportXML and passes the request to WebActionsDispatcher, which picks a handler
 * from the receivers list by command.
 */
package com.fr.web.core.actions;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.data.WriteCalCell;
import com.fr.web.data.WriteContentAction;
import com.fr.web.data.WritePresentAction;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前端在线填报相关service
 */
public class OnlineWriteService implements Service {

    /**
     * This fixed list holds every command reachable under this op. The instances are built once
     * per service object and reused by all requests, so a new command must be added here.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
        new AppendWDataCMD(),
        new CalWriteCellAction(),
        new OfflineVerifyAction(),
        new WriteShortcutsCMD(),
        new AuthorityRoleSetAction(),
        new AddExcelSubmitTaskAction(),
        new ListExcelSubmitTasksAction(),
        new ExcelPreloadAction(),
        new UploadExcelAction(),
        new ExcelSubmitVerifyAction(),
        new ExcelSubmitAction(),
        new ExcelSubmitTaskDeleteAction(),
        new ExcelCacheAction(),
        new ClearExcelCacheAction(),
        new WriteSubmitAction(),
        new WriteContentAction(),
        new WritePresentAction()
    };

    @Override
    public String actionOP() {
        return "fr_write";
    }


    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String reportSessionID) throws Exception {
        // An unlicensed edition throws before the session is looked up or any data is changed.
        if (!VT4FR.OnlineWrite.support()) {
            throw new RegistEditionException(VT4FR.OnlineWrite);
        }
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(reportSessionID);

        // An unknown or expired session id goes to the error handler, and no command is
        // dispatched.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + reportSessionID + "\" time out.");
            return;
        }
        // 先将reportXML中修改的单元格保存
        String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
        // The edits are applied before dispatch so the dispatched command works on the modified
        // cell values; an empty or absent reportXML skips this step.
        if(StringUtils.isNotEmpty(reportXML)) {
            new WriteCalCell().modifyCellElementValue(infor, req, reportXML);
        }

        WebActionsDispatcher.dealForActionCMD(req, res, reportSessionID, receivers);
    }
}
