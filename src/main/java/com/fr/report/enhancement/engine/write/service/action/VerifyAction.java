/*
 * Answers the "write_verify" command with data-validation results and, per sheet, the verify
 * configuration of its field editors. With reportIndex set, only that sheet is handled; without
 * it, every sheet is. It reads the book data provider that sheet_info caches in the session, so
 * sheet_info must have run for this session first. getEditorConfig turns one sheet's editor cells
 * into the config array stored in each entry.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.Bridge;
import com.fr.report.enhancement.engine.write.bridge.FieldEditorBridge;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.core.actions.AnalysisJsonWriter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerifyAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "write_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal reportRepository = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        // A missing session stops here with a time-out error, before reportIndex is read.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String index = WebUtils.getHTTPRequestParameter(req, "reportIndex");

        JSONArray verifyList = JSONArray.create();
        JSONArray editorConfigList = JSONArray.create();

        WriteResultBookDataProvider dataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);

        if (index != null) {
            // reportIndex must be an integer string, because Integer.parseInt throws
            // NumberFormatException otherwise. For example, "2" selects sheet 2, while "two" fails
            // the request.
            int i = Integer.parseInt(index);
            AnalysisJsonWriter.write(req, false, sessionIDInfor, i, verifyList);
            WriteResultReportDataProvider reportProvider = dataProvider.getReport(i, reportRepository);

            JSONObject eachEditorConfig = JSONObject.create();
            eachEditorConfig.put("sheetIndex", i);
            eachEditorConfig.put("config", getEditorConfig(reportProvider.getEditorCEInfo(), reportRepository));
            editorConfigList.put(eachEditorConfig);
        } else {
            AnalysisJsonWriter.write(req, false, sessionIDInfor, verifyList);
            IntMap<WriteResultReportDataProvider> reports = dataProvider.getReports(reportRepository);
            // Walks indices 0 to size - 1, so it assumes the map holds every sheet under
            // contiguous keys starting at 0. For three sheets it emits sheetIndex 0, 1 and 2.
            for (int i = 0; i < reports.size; i++) {
                JSONObject eachEditorConfig = JSONObject.create();
                WriteResultReportDataProvider reportProvider = reports.get(i);
                eachEditorConfig.put("sheetIndex", i);
                eachEditorConfig.put("config", getEditorConfig(reportProvider.getEditorCEInfo(), reportRepository));
                editorConfigList.put(eachEditorConfig);
            }
        }

        // The response has the shape {"verifyList": [...], "editorConfigList": [{"sheetIndex": i,
        // "config": [...]}, ...]}.
        JSONObject result = JSONObject.create();
        result.put("verifyList", verifyList);
        result.put("editorConfigList", editorConfigList);

        PrintWriter writer = WebUtils.createPrintWriter(res);

        result.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * 获取所有的带数据校验的编辑器的config
     */
    public static JSONArray getEditorConfig(List<WriteCellElementInfo> list, Repository repository) throws JSONException {
        JSONArray result = JSONArray.create();

        // One calculator is shared across all cells, and both the bridge config and the value
        // lookups below evaluate with it.
        Calculator calculator = Calculator.createCalculator();

        for (int i = 0; i < list.size(); i++) {
            WriteCellElementInfo info = list.get(i);

            Bridge bridge = WidgetBridge.create(info.getWidget());

            // Only field-editor widgets produce an entry and others are skipped, so positions in
            // the result do not match positions in the list. An empty list, or one without field
            // editors, gives an empty array.
            if (bridge instanceof FieldEditorBridge) {
                JSONObject config = JSONObject.create();
                ((FieldEditorBridge) bridge).createJSONConfig4Verify(repository, calculator, config);
                // The raw cell value is converted to a JSON-compatible form before it is stored.
                config.put("value",
                        WebUtils.object2JSONable(info.getValueInfo(calculator, repository).getRawValue()));
                config.put("id", info.getCeId());

                CellElement ce = info.getCE();

                // cr holds the cell's position as text built from its column and row, next to the
                // element id.
                config.put("cr", ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString());

                result.put(config);
            }
        }

        return result;
    }
}
