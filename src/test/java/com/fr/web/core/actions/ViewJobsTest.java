package com.fr.web.core.actions;

import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Op fr_page on sessions made as ReportletDealWith does after the licence check: the page a
 * request names, the view and nopage actors, a parameter, and the answers to what is not there.
 */
public class ViewJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    /**
     * Every call adds a new session, so tests never share page state. The actor name picks how the
     * report is cut into pages.
     */
    private static String page(String template, String actor, Map parameters, String pn) throws Exception {
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", parameters,
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry(template), false),
                template, ActorFactory.getActor(actor), null);
        return WebAppTestSupport.get("op=fr_page&cmd=page_content&sessionID="
                + SessionDealWith.addSession(infor) + "&pn=" + pn);
    }

    @Test
    public void pageActorCutsByThePaperAndViewAndNoPageShowTheWholeReport() throws Exception {
        // twopages.cpt's paper holds one row
        String second = page("twopages.cpt", "page", new HashMap(), "2");
        // With the page actor, twopages.cpt gives two pages, and pn=2 holds only the second row.
        assertTrue(second, second.contains("FR.currentPageIndex=2;FR.reportTotalPage=2;"));
        assertTrue(second, second.contains(">Second<") && !second.contains(">First<"));
        String whole = page("twopages.cpt", "nopage", new HashMap(), "1");
        // The nopage actor reports a single page holding both rows, written without the page
        // container div.
        assertTrue(whole, whole.contains("FR.reportTotalPage=1;"));
        assertTrue(whole, whole.contains(">First<") && whole.contains(">Second<"));
        assertFalse(whole, whole.contains("contentDIV main-content"));
        // the view actor's report is written whole by the analysis writer
        String view = page("twopages.cpt", "view", new HashMap(), "1");
        // The view actor's answer begins with the sheet container whatever pn asks for.
        assertTrue(view, view.startsWith("<div class=\"sheet-container\">"));
        assertTrue(view, view.contains("cef=\"A1\">First<") && view.contains(">Second<"));
    }

    @Test
    public void customerParameterFiltersTheRows() throws Exception {
        String page = page("demo.cpt", "page", Collections.singletonMap("customer", "Anna Berg"), "1");
        assertTrue(page, page.contains(">Anna Berg<") && page.contains(">Rye Bread<"));
        assertFalse(page, page.contains(">Luis Ortega<"));
    }

    @Test
    public void unknownTemplateAndUnknownSessionGetTheCodesAnswers() throws Exception {
        // reportlet=nosuch.cpt is refused by the licence first; just behind the check the entry is asked for
        try {
            // An unknown template throws a WebletException naming it rather than returning null.
            ReportCacheManager.getInstance().getReportEntry("nosuch.cpt");
            fail();
        } catch (WebletException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nosuch.cpt"));
        }
        // An unknown session gets an empty body from page_content.
        assertEquals("", WebAppTestSupport.get("op=fr_page&cmd=page_content&sessionID=nosuch&pn=1"));
    }
}
