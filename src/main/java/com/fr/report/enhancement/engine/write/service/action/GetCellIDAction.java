package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The id the page knows a cell by, from a place of the sheet ("col", "row"): that of the cell
 * that covers the place, e.g. {"id": "B2"}; {} where no cell does.
 */
public class GetCellIDAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_cell_id";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        // A sheet index out of range gives no sheet, hence no cell and the answer {}.
        int index = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        // Getting the sheet lays it out again first, so the place is matched against the cells
        // where they are now, after rows were added or deleted.
        WriteCellElementInfo cell = WriteEnhanceActionHelper.getCell(
                WriteEnhanceActionHelper.getReport(sessionIDInfor, repository, index),
                WebUtils.getHTTPRequestIntParameter(req, "col"), WebUtils.getHTTPRequestIntParameter(req, "row"));
        JSONObject result = JSONObject.create();
        // No cell covers the place, so the answer stays {}.
        if (cell != null) {
            result.put("id", cell.getCeId());
        }
        WebUtils.printAsJSON(res, result);
    }
}
