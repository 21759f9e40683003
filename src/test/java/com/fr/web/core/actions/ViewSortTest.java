package com.fr.web.core.actions;

import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sorting a demo.cpt session of the view actor (made as the weblet path makes it behind its
 * licence check) through op=fr_view&cmd=view_sort, read back from the view's content.
 */
public class ViewSortTest {

    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        sessionID = SessionDealWith.addSession(new com.fr.web.core.ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("demo.cpt"), false),
                "demo", ActorFactory.getActor("view"), null));
    }

    /**
     * Collects the text of every cell whose cef equals the given name. The cef is placed in the
     * pattern as it is. [^<]* stops at the first tag, so a cell whose text is wrapped in further
     * markup is not collected.
     */
    private static List<String> column(String content, String cef) {
        List<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("cef=\"" + cef + "\">([^<]*)<").matcher(content);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    private static String sort(String query) throws Exception {
        // reportIndex is fixed at 0, so only the first sheet is sorted. The sort changes the
        // shared session in place.
        return WebAppTestSupport.get("op=fr_view&cmd=view_sort&reportIndex=0&sessionID=" + sessionID + "&" + query);
    }

    @Test
    public void sortingTheTotalsMovesEachCustomerWithItsProducts() throws Exception {
        String before = WebAppTestSupport.get("op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID);
        assertTrue(before, before.contains("at=\"1\""));
        // the header cells lead nothing, so they cannot be sorted
        assertEquals("failure", sort("st=1&dir=0&col=0&row=0"));
        // col and row count from 0, so col=3 row=1 is D2. The loop below takes dir=0 as
        // descending.
        assertEquals("success", sort("st=2&dir=0&col=3&row=1"));

        String after = WebAppTestSupport.get("op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID);
        List<String> totals = column(after, "D2");
        for (int i = 1; i < totals.size(); i++) {
            assertTrue(totals.toString(), Double.parseDouble(totals.get(i - 1)) >= Double.parseDouble(totals.get(i)));
        }
        // Sorting reorders the totals and customers without adding or dropping any.
        assertEquals(column(before, "D2").size(), totals.size());
        assertEquals(column(before, "A2").size(), column(after, "A2").size());
        // Anna Berg's two products stay in her rows
        assertTrue(after, after.matches("(?s).*rowspan=\"2\"[^>]*cef=\"A2\">Anna Berg<.*?>Coffee Beans<.*?>Rye Bread<.*"));
    }
}
