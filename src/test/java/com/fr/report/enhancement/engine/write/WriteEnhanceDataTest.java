package com.fr.report.enhancement.engine.write;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.service.action.CellsByRangeAction;
import com.fr.report.enhancement.engine.write.service.action.EvaluateFormulaAction;
import com.fr.report.enhancement.engine.write.service.action.SheetInfoAction;
import com.fr.report.enhancement.engine.write.service.action.VerifyAction;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.cal.sheet.WriteRWorkSheet;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The write-enhance data cmds on write.cpt sessions of the write actor, dispatched as the
 * write-enhance service dispatches them just behind its licence check, through real HTTP requests
 * of a second servlet.
 */
public class WriteEnhanceDataTest {

    /**
     * Shared by all tests of the class and stopped once after them.
     */
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // The second servlet runs these actions as the write-enhance service does once its licence
        // check has passed.
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
                // An unknown session gets the timed-out error and never reaches the actions.
                if (SessionDealWith.getSessionIDInfor(sessionID) == null) {
                    ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
                    return;
                }
                WebActionsDispatcher.dealForActionCMD(req, res, sessionID,
                        new RequestCMDReceiver[]{new SheetInfoAction(), new VerifyAction(), new EvaluateFormulaAction(), new CellsByRangeAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static JSONObject behind(String query) throws Exception {
        return new JSONObject(WebAppTestSupport.behind(server, query));
    }

    private static ReportSessionIDInfor session() throws Exception {
        return WebAppTestSupport.writeSession("write");
    }

    /**
     * @return the configs the page is given of the cells of the first sheet, by their ids, as its
     * cell reads take them
     */
    private static JSONObject cells(String sessionID) throws Exception {
        // The cells are keyed by their ids so a test can read a cell by a name such as B2.
        JSONArray cells = behind("cmd=cells_by_range&sessionID=" + sessionID).getJSONArray("cells");
        JSONObject byId = new JSONObject();
        for (int i = 0; i < cells.length(); i++) {
            byId.put(cells.getJSONObject(i).getString("id"), cells.getJSONObject(i));
        }
        return byId;
    }

    @Test
    public void sheetInfoLaysTheSheetOutAndMarksChangedCells() throws Exception {
        ReportSessionIDInfor infor = session();
        String sessionID = SessionDealWith.addSession(infor);
        JSONObject info = behind("cmd=sheet_info&sheetIndex=0&sessionID=" + sessionID);
        JSONObject center = info.getJSONObject("block").getJSONObject("CENTER");
        assertTrue(center.getInt("contentWidth") > 0 && center.getInt("contentHeight") > 0);
        assertFalse(info.getJSONObject("block").has("NORTH"));
        // the three editors of row 2, by column then row
        JSONArray h = info.getJSONObject("selectableCell").getJSONArray("h");
        assertEquals(3, h.length());
        // Each entry starts with the cell's id and its zero-based column and row, so B2 is at 1,1.
        assertTrue(h.getString(1), h.getString(1).startsWith("B2,1,1,") && h.getString(1).endsWith(",c"));
        assertEquals("[0,1,2]", info.getJSONObject("selectableCell").getJSONArray("v").toString());

        JSONObject cells = cells(sessionID);
        JSONObject b2 = cells.getJSONObject("B2");
        // The quantity in B2 is 2, and with the 3 in C2 the total D2 shows 6.
        assertEquals(2, b2.getInt("v"));
        assertTrue(b2.optBoolean("edt"));
        assertFalse(b2.optBoolean("md"));
        JSONObject d2 = cells.getJSONObject("D2");
        assertEquals("6", d2.getJSONObject("dp").getString("value"));
        assertEquals("right", d2.getJSONObject("dp").getString("align"));
        assertFalse(d2.has("forceRefresh"));

        // the reader enters a quantity of 4: the total is worked out again
        ((WriteRWorkSheet) infor.getReport2Show(0)).recalculateCertainCell(ColumnRow.valueOf(1, 1), Integer.valueOf(4), new HashMap());
        // The sheet info is asked for again before the cells are read, in the order the page asks
        // for them.
        behind("cmd=sheet_info&sheetIndex=0&sessionID=" + sessionID);
        cells = cells(sessionID);
        assertTrue(cells.getJSONObject("B2").optBoolean("md"));
        d2 = cells.getJSONObject("D2");
        assertEquals("12", d2.getJSONObject("dp").getString("value"));
        assertTrue(d2.optBoolean("forceRefresh"));
        // given once, the page is not told again
        assertFalse(cells(sessionID).getJSONObject("D2").has("forceRefresh"));
    }

    @Test
    public void writeVerifyGivesTheMessageOfABadValueOnly() throws Exception {
        ReportSessionIDInfor infor = session();
        String sessionID = SessionDealWith.addSession(infor);
        behind("cmd=sheet_info&sheetIndex=0&sessionID=" + sessionID);
        JSONObject good = behind("cmd=write_verify&sessionID=" + sessionID);
        assertTrue(good.getJSONArray("verifyList").getJSONObject(0).getJSONObject("fr_verifyinfo").optBoolean("success"));
        JSONArray editors = good.getJSONArray("editorConfigList").getJSONObject(0).getJSONArray("config");
        assertEquals(3, editors.length());
        assertEquals("B2", editors.getJSONObject(1).getString("cr"));
        assertEquals(2, editors.getJSONObject(1).getInt("value"));
        assertEquals("text", editors.getJSONObject(1).getString("type"));

        // Setting B2 straight to 0 skips the editor, so only the verify run sees the bad value.
        infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(1, 1).setValue(Integer.valueOf(0));
        JSONObject bad = behind("cmd=write_verify&reportIndex=0&sessionID=" + sessionID)
                .getJSONArray("verifyList").getJSONObject(0).getJSONObject("fr_verifyinfo");
        // The key is present with false, so get is used to tell it from an absent key.
        assertEquals(Boolean.FALSE, bad.get("success"));
        assertEquals("The quantity must be above 0", bad.getJSONArray("info").getString(0));
    }

    @Test
    public void evaluateFormulaWorksOverTheSession() throws Exception {
        String sessionID = SessionDealWith.addSession(session());
        // The expression holds "=" and "*", which must be encoded to survive as one query value.
        JSONObject answer = behind("cmd=evaluate_formula&expression=" + URLEncoder.encode("=B2*C2", "UTF-8")
                + "&sessionID=" + sessionID);
        assertEquals(6, answer.getInt("result"));
        // A request parameter is taken by the formula as a parameter of that name, so 3 × 10 = 30.
        answer = behind("cmd=evaluate_formula&expression=" + URLEncoder.encode("=rate*10", "UTF-8")
                + "&rate=3&sessionID=" + sessionID);
        assertEquals(30, answer.getInt("result"));
    }
}
