/*
 * Handles cal_write_cell: sets new values on one or more cells of a session's report, then
 * recalculates them together. Each cell is changed through WriteCalCell, and the changed elements
 * are gathered in request order. A single calculateCells call, which is handed the response, then
 * recalculates them.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 公式计算修改cell 并返回修改后的 cell 值.
 */
public class CalWriteCellAction implements ActionCMD {

    /**
     * One writer per action instance, shared by every request that instance serves.
     */
    private final WriteCalCell cellWriter = new WriteCalCell();

    @Override
    public String getCMD() {
        return "cal_write_cell";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String resultSessionID1) throws Exception {

        ReportSessionIDInfor resultSessionID = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(resultSessionID1);

        // An unknown or expired session gets an error through the error handler and no cell is
        // touched.
        if (resultSessionID == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, "Reportlet SessionID: \"" + resultSessionID1 + "\" time out.");
            return;
        }

        // 报表的xml id.
        String reportXML = WebUtils.getHTTPRequestParameter(request, "reportXML");
        // 用于批量修改一堆cell的值.多个cell的参数列表.
        String editCellsJsonString = WebUtils.getHTTPRequestParameter(request, "editcells");

        Object param = null;

        List cellJoList = new ArrayList();
        // Without reportXML nothing is changed and no response is written here.
        if (StringUtils.isNotEmpty(reportXML)) {
            if (StringUtils.isNotEmpty(editCellsJsonString)) {
                // The whole editcells array is parsed before the loop, so a parse failure leaves
                // every cell untouched. Each entry names its cell by col and row, and row falls
                // back to -1 when absent.
                JSONArray editCellJsons = new JSONArray(editCellsJsonString);
                for (int i = 0; i < editCellJsons.length(); i++) {
                    JSONObject jo = editCellJsons.getJSONObject(i);
                    CellElement jso = cellWriter.modifyCellElementValue(resultSessionID, request, reportXML, jo.optInt("col"), jo.optInt("row", -1));
                    cellJoList.add(jso);
                }
            } else {
                CellElement jso = cellWriter.modifyCellElementValue(resultSessionID, request, reportXML);
                cellJoList.add(jso);
            }
            cellWriter.calculateCells(resultSessionID, cellJoList, request, response);

        }

    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {


    }
}
