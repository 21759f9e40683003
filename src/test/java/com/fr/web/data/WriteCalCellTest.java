package com.fr.web.data;

import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.actions.CalWriteCellAction;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * cal_write_cell on a write.cpt session made as the view makes it just behind its licence check,
 * served as the online write service serves it just behind its check, through real HTTP requests
 * of a second servlet.
 */
public class WriteCalCellTest {

    /**
     * One server serves every test of the class and is stopped once, after the last.
     */
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // The web app starts first, then the action is served behind the write check. Every
        // request of the tests goes to this server.
        server = WebAppTestSupport.startBehindWriteCheck(new CalWriteCellAction());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }

    private static ReportSessionIDInfor session() throws Exception {
        return WebAppTestSupport.writeSession("write");
    }

    /**
     * @return the answer to quantity B2 changed to 5, the page having loaded the sheets given
     */
    private static JSONObject editQuantity(String sessionID, String loadedSheets) throws Exception {
        // the page submits the changed cells as a book of them, its sheets named by their index
        String reportXML = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"0\"><CellElementList>"
                + "<C c=\"1\" r=\"1\"><O t=\"I\">5</O></C></CellElementList></Report></WorkBook>";
        // editcol=1 and editrow=1 name B2, the cell c="1" r="1" of reportXML; editReportIndex=0
        // matches the sheet named "0". The XML and the "[0]" list are URL-encoded, as their <, ",
        // = and brackets would otherwise break the query.
        return new JSONObject(behind("cmd=cal_write_cell&sessionID=" + sessionID + "&editcol=1&editrow=1&editReportIndex=0"
                + "&loadidxs=" + URLEncoder.encode(loadedSheets, "UTF-8") + "&reportXML=" + URLEncoder.encode(reportXML, "UTF-8")));
    }

    @Test
    public void anEditedQuantityLandsInTheBookAndItsTotalIsWorkedOutAgain() throws Exception {
        ReportSessionIDInfor infor = session();
        // addSession registers the session and gives the ID the request carries.
        JSONArray cells = editQuantity(SessionDealWith.addSession(infor), "[0]").getJSONArray("array");
        assertEquals(5, infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(1, 1).getValue());
        assertEquals(1, cells.length());
        // Column 3, row 1 is D2, the total that reads B2. It is the only cell sent back.
        assertEquals("3,1", cells.getJSONObject(0).getInt("col") + "," + cells.getJSONObject(0).getInt("row"));
        assertEquals(15, ((Number) cells.getJSONObject(0).get("cv")).intValue());
    }

    @Test
    public void aSheetThePageHasNotLoadedSendsNoCellsButIsWorkedOut() throws Exception {
        ReportSessionIDInfor infor = session();
        // With "[]" no sheet counts as loaded, so the answer's array is empty.
        JSONObject answer = editQuantity(SessionDealWith.addSession(infor), "[]");
        assertEquals(0, answer.getJSONArray("array").length());
        Object total = infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(3, 1).getValue();
        // The book still holds D2 worked out again: a ResultFormula whose result is 15.
        assertEquals(15, ((Number) ((ResultFormula) total).getResult()).intValue());
    }
}
