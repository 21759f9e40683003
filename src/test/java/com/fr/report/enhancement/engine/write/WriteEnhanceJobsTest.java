package com.fr.report.enhancement.engine.write;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.service.action.AppendDeleteRowAction;
import com.fr.report.enhancement.engine.write.service.action.CellsByRangeAction;
import com.fr.report.enhancement.engine.write.service.action.GetCellIDAction;
import com.fr.report.enhancement.engine.write.service.action.GetWidgetCellAction;
import com.fr.report.enhancement.engine.write.service.action.RefreshReportAction;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The write-enhance page and cmds on write.cpt sessions of the write-enhance actor, made as the
 * view makes them just behind its licence check; the cmds dispatched as the write-enhance service
 * dispatches them just behind its check, through real HTTP requests of a second servlet.
 */
public class WriteEnhanceJobsTest {

    /**
     * Shared by all tests of the class and stopped once after them.
     */
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // Unlike the data test, no session check comes first, and the session id goes
                // straight to the dispatcher.
                WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"),
                        new RequestCMDReceiver[]{new AppendDeleteRowAction(), new CellsByRangeAction(), new GetCellIDAction(),
                                new GetWidgetCellAction(), new RefreshReportAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }

    private static ReportSessionIDInfor session() throws Exception {
        return WebAppTestSupport.writeSession("write_plus");
    }

    @Test
    public void thePageOfTheActorCarriesTheSheetsAndTheWriteSettings() throws Exception {
        // The page is asked of the main servlet, not the second one.
        String page = WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=" + SessionDealWith.addSession(session()));
        assertTrue(page, page.contains("FR_WRITE_PLUS"));
        assertTrue(page, page.contains("\"name\":\"Order\""));
        assertTrue(page, page.contains("\"unloadCheck\":false"));
    }

    @Test
    public void theCellOfAPlaceAndOfAWidget() throws Exception {
        String sessionID = SessionDealWith.addSession(session());
        // Column and row are zero-based, so 1,1 is B2. A place no cell covers gives no id.
        assertEquals("B2", new JSONObject(behind("cmd=get_cell_id&col=1&row=1&sessionID=" + sessionID)).getString("id"));
        assertFalse(new JSONObject(behind("cmd=get_cell_id&col=7&row=7&sessionID=" + sessionID)).has("id"));
        // The QUANTITY widget is the editor of B2.
        JSONObject widgetCell = new JSONObject(behind("cmd=get_widget_cell&widgetName=QUANTITY&sessionID=" + sessionID));
        assertEquals("B2", widgetCell.getJSONObject("cell").getString("id"));
    }

    @Test
    public void theCellsOfARange() throws Exception {
        String sessionID = SessionDealWith.addSession(session());
        // one pixel of the first row: its four cells
        JSONArray cells = new JSONObject(behind("cmd=cells_by_range&left=0&top=0&width=10000&height=1&sessionID=" + sessionID))
                .getJSONArray("cells");
        assertEquals(4, cells.length());
        assertEquals("Quantity", cells.getJSONObject(1).get("v"));
    }

    @Test
    public void aRowIsAppendedThenDeleted() throws Exception {
        String sessionID = SessionDealWith.addSession(session());
        // Appending at B2 adds row index 2, so B3 exists afterwards.
        assertTrue(behind("cmd=append_delete_row&cell=B2&sessionID=" + sessionID).contains("\"row\":2"));
        assertEquals("B3", new JSONObject(behind("cmd=get_cell_id&col=1&row=2&sessionID=" + sessionID)).getString("id"));
        assertTrue(behind("cmd=append_delete_row&type=delete&cell=B3&sessionID=" + sessionID).contains("\"success\":true"));
        assertFalse(new JSONObject(behind("cmd=get_cell_id&col=1&row=2&sessionID=" + sessionID)).has("id"));
        // There is no B9 to delete, so the answer carries an error and not success.
        assertTrue(behind("cmd=append_delete_row&type=delete&cell=B9&sessionID=" + sessionID).contains("\"error\""));
    }

    @Test
    public void refreshComputesTheReportAgain() throws Exception {
        ReportSessionIDInfor infor = session();
        String sessionID = SessionDealWith.addSession(infor);
        // B2 is changed to 9 in the shown book. Refreshing works the report out again from the
        // template, so B2 is back to 2.
        infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(1, 1).setValue(Integer.valueOf(9));
        JSONObject sheet = new JSONObject(behind("cmd=refresh_report&sessionID=" + sessionID));
        assertTrue(sheet.toString(), sheet.getJSONObject("selectableCell").getJSONArray("h").getString(1).startsWith("B2,1,1,"));
        assertEquals(2, infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(1, 1).getValue());
    }
}
