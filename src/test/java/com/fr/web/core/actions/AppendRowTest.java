package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ECReport;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.core.cal.BCE_Insert;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * append_w_data on a write.cpt session made as the view makes it just behind its licence check,
 * dispatched as the online write service dispatches it just behind its check.
 */
public class AppendRowTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // The server hands every request only to AppendWDataCMD, so only append_w_data is
        // answered.
        server = WebAppTestSupport.startBehindWriteCheck(new AppendWDataCMD());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void aRowIsAppendedUnderTheCellWithTheValuesItsInsertPoliciesSay() throws Exception {
        ReportSessionIDInfor infor = WebAppTestSupport.writeSession("write");
        // The session has to be registered, because the cmd finds it by the sessionID in the
        // query.
        String sessionID = SessionDealWith.addSession(infor);
        JSONObject answer = new JSONObject(behind("cmd=append_w_data&cell=B2&sessionID=" + sessionID));
        // Rows are counted from 0: B2 is row 1, so the row appended under it is row 2, the third
        // row of the sheet.
        assertEquals(2, answer.getInt("row"));
        JSONArray cells = answer.getJSONArray("array");
        assertEquals(4, cells.length());
        // A2 copies the product, B2 takes its default quantity, C2 and D2 have no policy
        assertEquals("Rye Bread", cells.getJSONObject(0).get("cv"));
        assertEquals(1, cells.getJSONObject(1).getInt("cv"));
        assertEquals("", cells.getJSONObject(3).get("cv"));
        ECReport sheet = infor.getWorkBook2Show().getElementCaseReport(0);
        // Column 1, row 2 is B3, the cell of the new row under B2.
        assertTrue(sheet.getCellElement(1, 2) instanceof BCE_Insert);
        assertEquals(3, sheet.getRowCount());
        // A cell outside the sheet gets an answer carrying "error" rather than a failed request.
        assertTrue(behind("cmd=append_w_data&cell=F9&sessionID=" + sessionID).contains("\"error\""));
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }
}
