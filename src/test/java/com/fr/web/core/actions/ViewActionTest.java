package com.fr.web.core.actions;

import com.fr.form.main.Form;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Op fr_view on a demo.cpt session made as the weblet path makes it behind its licence check, and
 * on a session of a form made as the formlet path makes it.
 */
public class ViewActionTest {

    /**
     * The title's value is a formula on $region, so it can only be worked out when a request
     * supplies region. Inside the fit layout the labels are 100 and 300 high, 400 in all.
     */
    private static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Form xmlVersion=\"20170720\">"
            + "<Widget class=\"com.fr.form.ui.container.WFitLayout\"><WidgetName name=\"body\"/>"
            + "<Widget class=\"com.fr.form.ui.Label\" x=\"0\" y=\"0\" width=\"400\" height=\"100\"><WidgetName name=\"title1\"/>"
            + "<widgetValue><Formula><![CDATA[=\"Sales of \" + $region]]></Formula></widgetValue></Widget>"
            + "<Widget class=\"com.fr.form.ui.Label\" x=\"0\" y=\"100\" width=\"400\" height=\"300\"><WidgetName name=\"sales\"/>"
            + "</Widget></Widget></Form>";

    private static String sessionID;
    private static String formSessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = WebAppTestSupport.demoSession("Demo sales", "page");
        sessionID = SessionDealWith.addSession(infor);
        Form form = new Form();
        form.readStream(new ByteArrayInputStream(FORM.getBytes(StandardCharsets.UTF_8)));
        // The parameter map is empty, so $region can come only from the request that recalculates.
        formSessionID = SessionDealWith.addSession(new FormSessionIDInfor("127.0.0.1", form, "sales.frm",
                new HashMap(), null, null));
    }

    @Test
    public void initPageWritesThePageOfTheSession() throws Exception {
        String page = WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=" + sessionID);
        assertTrue(page, page.contains("<title>Demo sales</title>"));
        assertTrue(page, page.contains("\"disabled\":\"false\",\"type\":\"toolbar\""));
    }

    @Test
    public void initPageOfAnUnknownSessionWritesNothing() throws Exception {
        // An unknown session gets an empty answer here, while recalculate_element_title answers it
        // with an error page.
        assertEquals("", WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=nosuch"));
    }

    @Test
    public void recalculatedTitleIsWorkedOutWithTheRequestParameters() throws Exception {
        // The form names the widget title1, but the request asks for TITLE1. The test relies on
        // the name lookup ignoring case.
        String widget = WebAppTestSupport.get("op=fr_view&cmd=recalculate_element_title&widgetName=TITLE1&region=East&sessionID="
                + formSessionID);
        assertTrue(widget, widget.contains("\"value\":\"Sales of East\""));
        // An unknown widget name gives an empty JSON object, not an error.
        assertEquals("{}", WebAppTestSupport.get("op=fr_view&cmd=recalculate_element_title&widgetName=none&sessionID="
                + formSessionID));
    }

    @Test
    public void recalculatedTitleOfAnUnknownSessionIsAnError() throws Exception {
        String answer = WebAppTestSupport.get("op=fr_view&cmd=recalculate_element_title&widgetName=TITLE1&sessionID=nosuch");
        assertTrue(answer, answer.contains("<h3>Error</h3>"));
    }

    @Test
    public void hiddenWidgetLeavesThePaperToTheOthersOfItsFitLayout() throws Exception {
        String query = "op=fr_view&cmd=visible_config&totalWidth=800&totalHeight=600&sessionID=" + formSessionID;
        String hidden = WebAppTestSupport.get(query + "&widgetName=TITLE1&visibility=false");
        // With the title hidden, sales takes the whole 600 of height from y 0.
        assertTrue(hidden, hidden.contains("{\"widgetName\":\"TITLE1\",\"invisible\":true}")
                && hidden.contains("\"y\":0") && hidden.contains("\"height\":600") && hidden.contains("\"status\":\"success\""));
        String shown = WebAppTestSupport.get(query + "&widgetName=TITLE1&visibility=true");
        // Shown again, the 100:300 split is scaled to the 600 asked for: 100/400*600 = 150 and
        // 300/400*600 = 450.
        assertTrue(shown, shown.contains("\"y\":150") && shown.contains("\"height\":450"));
        // Hiding the layout itself gets an empty answer.
        assertEquals("", WebAppTestSupport.get(query + "&widgetName=body&visibility=false"));
    }
}
