package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.report.write.SubmitHelperTest;
import com.fr.stable.ColumnRow;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.SessionDealWith;
import com.fr.web.data.WriteContentAction;
import com.fr.web.data.WritePresentAction;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The submit, the content and the present of write.cpt sessions made as the view makes them just
 * behind its licence check, served as the online write service serves them just behind its check,
 * through real HTTP requests of a second servlet.
 */
public class WriteSessionJobsTest {

    /**
     * Started once for the class and shared by its tests; every request goes through it to the
     * four actions.
     */
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // The four write actions are served behind the write check; each request names the one it
        // wants by its cmd parameter.
        server = WebAppTestSupport.startBehindWriteCheck(new AppendWDataCMD(), new WriteSubmitAction(),
                new WriteContentAction(), new WritePresentAction());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }

    /**
     * @return the request's reportXML parameter: the cells given as "A2=text" or "B2=number", as
     * the page submits them in a book of the changed cells, its sheet named by its index
     */
    private static String reportXML(String... cells) throws Exception {
        StringBuilder xml = new StringBuilder("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"0\"><CellElementList>");
        for (String cell : cells) {
            // Only the text between the first and second '=' is taken as the value.
            String[] nameValue = cell.split("=");
            ColumnRow cr = ColumnRow.valueOf(nameValue[0]);
            // Only all-digit values go as integers (t="I"). So "9" is a number, while "Oat
            // Cookies", "-1" or "2.5" would go as strings (t="S").
            boolean number = nameValue[1].matches("\\d+");
            xml.append("<C c=\"").append(cr.column).append("\" r=\"").append(cr.row).append("\"><O t=\"")
                    .append(number ? "I" : "S").append("\">").append(nameValue[1]).append("</O></C>");
        }
        // The XML is URL-encoded so it can sit in the query string. The leading '&' joins it after
        // the sessionID.
        return "&reportXML=" + URLEncoder.encode(xml.append("</CellElementList></Report></WorkBook>").toString(), "UTF-8");
    }

    @Test
    public void theEnteredRowsAreSubmittedUnlessACheckFails() throws Exception {
        String sessionID = SessionDealWith.addSession(WebAppTestSupport.writeSession("write"));
        behind("cmd=append_w_data&cell=B2&sessionID=" + sessionID);
        JSONObject answer = new JSONObject(behind("cmd=submit_w_report&sessionID=" + sessionID
                + reportXML("A2=Oat Cookies", "B2=9", "A3=Pear Cider", "B3=4", "C3=2")));
        assertTrue(answer.optBoolean("success"));
        assertEquals("9x3", SubmitHelperTest.stored("Oat Cookies"));
        assertEquals("4x2", SubmitHelperTest.stored("Pear Cider"));

        // A fresh session, so the rejected submit carries only the Rice Cakes row.
        sessionID = SessionDealWith.addSession(WebAppTestSupport.writeSession("write"));
        answer = new JSONObject(behind("cmd=submit_w_report&sessionID=" + sessionID + reportXML("A2=Rice Cakes", "B2=0")));
        assertEquals("The quantity must be above 0", answer.getString("error"));
        // A submit that fails its check stores nothing.
        assertNull(SubmitHelperTest.stored("Rice Cakes"));
    }

    @Test
    public void theContentHoldsTheEnteredValuesAndTheEditors() throws Exception {
        String sessionID = SessionDealWith.addSession(WebAppTestSupport.writeSession("write"));
        String pane = behind("cmd=read_w_content&sessionID=" + sessionID + reportXML("B2=7"));
        assertTrue(pane.contains("<td") && pane.contains(">7</td>"));
        // the quantity's editor, with its value; the total has none
        assertTrue(pane.contains("&quot;location&quot;:&quot;B2&quot;") && pane.contains("&quot;value&quot;:7}"));
        assertFalse(pane.contains("&quot;location&quot;:&quot;D2&quot;"));
        // An unknown session ID gets the time-out answer rather than a pane.
        assertTrue(behind("cmd=read_w_content&sessionID=nosuch").contains("time out"));
    }

    @Test
    public void anEnteredProductIdIsShownAsItsName() throws Exception {
        String sessionID = SessionDealWith.addSession(WebAppTestSupport.writeSession("write"));
        // The shown name comes back as a JSON string, quotes included.
        assertEquals("\"Rye Bread\"", behind("cmd=present_w_value&rptIdx=0&col=0&row=1&value=3&sessionID=" + sessionID));
    }
}
