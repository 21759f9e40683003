package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cells of a range of a block of the sheet that the page shows: those that overlap the
 * rectangle "left", "top", "width", "height" (pixels in the block "blockType", CENTER by default;
 * the whole block where the rectangle is not given), each with its config, under "cells".
 */
public class CellsByRangeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "cells_by_range";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        int index = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        String type = WebUtils.getHTTPRequestParameter(req, "blockType");
        WriteResultReportDataProvider report = WriteEnhanceActionHelper.getReport(sessionIDInfor, repository, index);
        // A missing blockType means CENTER; a missing sheet or block gives an empty "cells" array
        // rather than an error.
        WriteResultBlockDataProvider block = report == null ? null : report.getBlock(type == null ? BlockType.CENTER : BlockType.valueOf(type));
        JSONArray cells = JSONArray.create();
        if (block != null) {
            int left = WebUtils.getHTTPRequestIntParameter(req, "left", 0);
            int top = WebUtils.getHTTPRequestIntParameter(req, "top", 0);
            // Width and height default to the block's own, so with no rectangle given the whole
            // block is covered. Right and bottom are exclusive.
            int right = left + WebUtils.getHTTPRequestIntParameter(req, "width", block.getDimension().getWidth());
            int bottom = top + WebUtils.getHTTPRequestIntParameter(req, "height", block.getDimension().getHeight());
            // One calculator serves all the cells of the request.
            Calculator calculator = Calculator.createCalculator();
            for (WriteCellElementInfo cell : block.getCEInfo()) {
                WriteDimension dim = cell.getDimension();
                // The edges are open, so a cell that only touches the rectangle is left out: with
                // left 0 and width 100, a cell at 100 is out, and one at 95 of width 10 is in.
                if (dim.getLeft() < right && dim.getLeft() + dim.getWidth() > left
                        && dim.getTop() < bottom && dim.getTop() + dim.getHeight() > top) {
                    cells.put(WriteEnhanceUtils.getCellConfig(cell, repository, calculator));
                }
            }
        }
        WebUtils.printAsJSON(res, JSONObject.create().put("cells", cells));
    }
}
