/*
 * Serves requests whose op is "fr_write_plus". It first requires the OnlineWrite license function,
 * then a live report session, and only then hands the request to WebActionsDispatcher together
 * with the eight command handlers. The handler instances live in one array on the service and are
 * shared by every request it processes.
 */
package com.fr.report.enhancement.engine.write.service;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.enhancement.engine.write.service.action.AppendDeleteRowAction;
import com.fr.report.enhancement.engine.write.service.action.CellsByRangeAction;
import com.fr.report.enhancement.engine.write.service.action.EvaluateFormulaAction;
import com.fr.report.enhancement.engine.write.service.action.GetCellIDAction;
import com.fr.report.enhancement.engine.write.service.action.GetWidgetCellAction;
import com.fr.report.enhancement.engine.write.service.action.RefreshReportAction;
import com.fr.report.enhancement.engine.write.service.action.SheetInfoAction;
import com.fr.report.enhancement.engine.write.service.action.VerifyAction;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteEnhanceService implements Service {

    /**
     * Each handler declares its own command through getCMD, such as "sheet_info", "write_verify"
     * or "evaluate_formula".
     */
    private RequestCMDReceiver[] actions = {
            new SheetInfoAction(),
            new CellsByRangeAction(),
            new AppendDeleteRowAction(),
            new GetCellIDAction(),
            new RefreshReportAction(),
            new VerifyAction(),
            new GetWidgetCellAction(),
            new EvaluateFormulaAction()
    };

    @Override
    public String actionOP() {
        return "fr_write_plus";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Without the OnlineWrite edition this throws before the session is even looked up, so no
        // command runs.
        if (!VT4FR.OnlineWrite.support()) {
            throw new RegistEditionException(VT4FR.OnlineWrite);
        }
        // 先检查SessionID 是否超时
        if ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID) == null) {
           // An unknown or expired session ends the request through the error handler with a
           // time-out message, and the dispatcher is never reached.
           ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
           return;
        }

        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
