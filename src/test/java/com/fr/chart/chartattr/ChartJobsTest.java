package com.fr.chart.chartattr;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart of charts.cpt: the page draws it, then op=chartauto refreshes it by glyph index. The
 * session is made as the view makes it just behind its licence check.
 */
public class ChartJobsTest {

    /**
     * One session serves every test of the class.
     */
    private static String sessionID;

    @BeforeClass
    public static void openSession() throws Exception {
        WebAppTestSupport.start();
        // The session is registered directly with the page actor, so no licence check runs before
        // it.
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("charts.cpt"), false),
                "charts.cpt", ActorFactory.getActor("page"), null);
        sessionID = SessionDealWith.addSession(infor);
    }

    private static JSONObject refresh(int index) throws Exception {
        // A refresh by index answers an array holding exactly the one chart of that index.
        JSONArray charts = new JSONArray(WebAppTestSupport.get("op=chartauto&cmd=chart_auto_refresh&sessionID=" + sessionID + "&index=" + index));
        assertEquals(1, charts.length());
        return charts.getJSONObject(0);
    }

    @Test
    public void pageDrawsTheChartThenARefreshGivesTheGlyphOfTheIndex() throws Exception {
        // Page 1 is drawn before the refreshes, in the order the class comment gives.
        String page = WebAppTestSupport.get("op=fr_page&cmd=page_content&sessionID=" + sessionID + "&pn=1");
        assertTrue(page, page.contains("fr-chart"));
        JSONObject pie = refresh(1);
        // The id is built from the cell name, A1 twice, and glyph index 0.
        assertEquals("Cells__A1__A1__index__0", pie.getString("id"));
        JSONObject attr = pie.getJSONObject("chartAttr");
        assertEquals("pie", attr.getString("plotType"));
        assertEquals("Anna Berg", attr.getJSONArray("categories").getString(0));
        // Anna Berg has two orders
        assertEquals(2, attr.getJSONArray("series").getJSONObject(0).getJSONArray("data").getInt(0));
        // Index 5 is a column chart, whose first value sums Anna Berg's two orders.
        JSONObject past = refresh(5).getJSONObject("chartAttr");
        assertEquals("column", past.getString("plotType"));
        // 3 + 1 of Anna Berg's orders
        assertEquals(4, past.getJSONArray("series").getJSONObject(0).getJSONArray("data").getInt(0));
    }
}
