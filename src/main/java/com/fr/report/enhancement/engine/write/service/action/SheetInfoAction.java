/*
 * Answers the "sheet_info" command with the layout of one sheet: the size of each block, an
 * optional background and the editable cells. The book-level data provider is cached in the
 * session under WriteResultBookDataProvider.KEY. The first call builds it and later calls
 * recalculate it before reading. write_verify reads this cached provider without creating one.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteResultBookWrapper;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SheetInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sheet_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject result;

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal reportRepository = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        // -1 marks a missing sheetIndex; in both branches below it ends up as sheet 0.
        int index = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", -1);

        // 应用插件提供的自适应参数
        ReportFitProcessor rfp = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        // Plugin fit parameters are applied to the request before the provider is built or
        // recalculated.
        if (rfp != null){
            rfp.applyFitPara(req);
        }

        WriteResultBookDataProvider dataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        // On the first call for a session, the new wrapper is stored and used as is, with no
        // recalculation. Example: a first request without sheetIndex gets sheet 0 straight from
        // the new wrapper. A later request with sheetIndex=2 recalculates only sheet 2. A later
        // one without sheetIndex recalculates every sheet and returns sheet 0.
        if (dataProvider == null) {
            dataProvider = new WriteResultBookWrapper(sessionIDInfor);
            sessionIDInfor.setAttribute(WriteResultBookDataProvider.KEY, dataProvider);
            if (index == -1) {
                index = 0;
            }
        } else {
            if (index == -1) {
                dataProvider.reCalculateAllSheets(reportRepository);
                index = 0;
            } else {
                dataProvider.reCalculateSheet(reportRepository, index);
            }
        }

        result = JSONObject.create();

        // When no report exists at this index, nothing is added and the response is an empty JSON
        // object.
        WriteResultReportDataProvider reportProvider = dataProvider.getReport(index, reportRepository);
        if (reportProvider != null) {
            JSONObject block = JSONObject.create();
            Map<BlockType, WriteResultBlockDataProvider> blocks = reportProvider.getBlocks();
            for (Map.Entry<BlockType, WriteResultBlockDataProvider> entry : blocks.entrySet()) {
                WriteResultBlockDataProvider blockProvider = entry.getValue();

                JSONObject eachBlock = JSONObject.create();
                eachBlock.put("contentHeight", blockProvider.getDimension().getHeight());
                eachBlock.put("contentWidth", blockProvider.getDimension().getWidth());

                // Blocks are keyed by BlockType.toString(), and each holds its content width and
                // height.
                block.put(blockProvider.getType().toString(), eachBlock);
            }

            result.put("block", block);

            // 背景
            WriteDimension centerBlockDimension = reportProvider.getBlock(BlockType.CENTER).getDimension();

            Background background = reportProvider.getSheetBackground();
            if (background != null) {
                JSONObject backgroundJson = BaseHTMLWriterUtils.writeJSONBackground(
                        background,
                        reportRepository,
                        index,
                        centerBlockDimension.getWidth(),
                        centerBlockDimension.getHeight(),
                        false);
                result.put("background", backgroundJson);
            }

            // 输出可编辑单元格信息
            result.put("selectableCell", WriteEnhanceUtils.getEditorCellInfo(reportProvider.getSelectableEditorCEInfo()));
        }

        // Written the same way whether or not a report was found, so the client always receives
        // one JSON object.
        PrintWriter writer = WebUtils.createPrintWriter(res);

        result.write(writer);
        writer.flush();
        writer.close();
    }
}
