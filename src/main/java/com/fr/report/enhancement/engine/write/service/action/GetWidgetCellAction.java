package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cell of the widget of a name ("widgetName", in any letter case, as widget names are matched):
 * the sheet it is on ("sheetIndex") and its config ("cell"), the first such cell of the sheets in
 * order; {} where no cell has the widget.
 */
public class GetWidgetCellAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_widget_cell";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        String name = WebUtils.getHTTPRequestParameter(req, "widgetName");
        JSONObject result = JSONObject.create();
        // With no widget name, the loop never runs and the answer is {}.
        for (int i = 0; i < sessionIDInfor.getReportCount() && name != null; i++) {
            // Each sheet is laid out again as it is searched, up to the sheet with the widget.
            for (WriteCellElementInfo cell : WriteEnhanceActionHelper.getCells(WriteEnhanceActionHelper.getReport(sessionIDInfor, repository, i))) {
                if (cell.getWidget() != null && name.equalsIgnoreCase(cell.getWidget().getWidgetName())) {
                    result.put("sheetIndex", i);
                    result.put("cell", WriteEnhanceUtils.getCellConfig(cell, repository, Calculator.createCalculator()));
                    // The first match is the answer. Where two cells share a widget name, the one
                    // on the lower sheet, earlier in block order, wins.
                    WebUtils.printAsJSON(res, result);
                    return;
                }
            }
        }
        WebUtils.printAsJSON(res, result);
    }
}
