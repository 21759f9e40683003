package com.fr.web.core.actions;

import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.assertTrue;

/**
 * Op fr_page: the content of a page of a demo.cpt session (made as ReportletDealWith does after
 * the licence check) is its cells as a table.
 */
public class ReportPageHtmlWriterTest {

    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = WebAppTestSupport.demoSession("Demo sales", "page");
        // The request must name the ID returned here. The class shares this one session across its
        // tests.
        sessionID = SessionDealWith.addSession(infor);
    }

    @Test
    public void pageContentIsTheCellsAsATable() throws Exception {
        // pn=1 asks for the first page. Writing a page needs no earlier request on the session.
        String page = WebAppTestSupport.get("op=fr_page&cmd=page_content&sessionID=" + sessionID + "&pn=1");
        assertTrue(page, page.contains("<table"));
        assertTrue(page, page.contains(">Anna Berg<") && page.contains(">Luis Ortega<"));
        assertTrue(page, page.contains(">Coffee Beans<") && page.contains(">Rye Bread<"));
        // the customer's cell and its SUM span the rows of the customer's two products
        assertTrue(page, page.contains("id=\"A2-0\" rowspan=\"2\">Anna Berg<"));
        // The total carries the same rowspan as its customer's cell at A2, so it follows the
        // customer's two rows.
        assertTrue(page, page.contains("id=\"D2-0\" rowspan=\"2\">4<"));
        assertTrue(page, page.contains("id=\"D4-0\">10<"));
        // no licence is installed: the page ends with the registration notice
        assertTrue(page, page.endsWith("<div class=\"fr-core-registration\">FR-Engine_Not_Registered</div>"));
    }
}
