package com.fr.web.core.actions;

import com.fr.form.main.parameter.FormParameterUI;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The widget jobs (op=widget, op=chartauto, op=email_widget) through HTTP. The demo.cpt session
 * is made as the view does it just behind its licence check.
 */
public class WidgetJobsTest {

    private static String sessionID;
    private static FormParameterUI panel;

    @BeforeClass
    public static void openDemoSession() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = WebAppTestSupport.demoSession("demo.cpt", "page");
        sessionID = SessionDealWith.addSession(infor);
        // the page of the session keeps the parameter panel it shows
        WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=" + sessionID);
        // The panel is the live object the session uses. Changing it below changes the server's
        // answers, which is why the init request must come first.
        panel = (FormParameterUI) infor.getAttribute("paramsheet");
    }

    @Test
    public void comboBoxOfTheCustomerParameterGetsTheCustomers() throws Exception {
        JSONArray items = new JSONArray(WebAppTestSupport.get("op=widget&cmd=getdata&widgetname=customer&sessionID=" + sessionID));
        // The combo lists five customers in order: the first value and the last text are checked.
        assertEquals(5, items.length());
        assertEquals("Anna Berg", items.getJSONObject(0).getString("value"));
        assertEquals("Sara Rossi", items.getJSONObject(4).getString("text"));
        // The filter matches ignoring case, and without cmd the same list is answered.
        assertEquals(1, new JSONArray(WebAppTestSupport.get("op=widget&widgetname=customer&filter=ORTEGA&sessionID=" + sessionID)).length());
    }

    @Test
    public void blankValueOfAWidgetThatMustNotBeBlank() throws Exception {
        String check = "op=widget&cmd=widget_check&widgetname=customer&sessionID=" + sessionID + "&value=";
        // While the combo allows blank, an empty value is valid.
        assertTrue(new JSONObject(WebAppTestSupport.get(check)).optBoolean("valid"));
        FieldEditor combo = (FieldEditor) panel.getWidgetByName("customer");
        // Later tests share this session, so the finally block puts allow-blank back.
        combo.setAllowBlank(false);
        combo.setErrorMessage("Pick a customer");
        try {
            JSONObject answer = new JSONObject(WebAppTestSupport.get(check));
            assertFalse(answer.optBoolean("valid"));
            assertEquals("Pick a customer", answer.getString("errorMsg"));
            // %20 is the encoded space of "Anna Berg".
            assertTrue(new JSONObject(WebAppTestSupport.get(check + "Anna%20Berg")).optBoolean("valid"));
        } finally {
            combo.setAllowBlank(true);
        }
    }

    @Test
    public void sessionWithoutChartsHasNoChartsToRefresh() throws Exception {
        assertEquals("[]", WebAppTestSupport.get("op=chartauto&cmd=chart_auto_refresh&sessionID=" + sessionID));
    }

    @Test
    public void mailUsersFilteredByTheTypedText() throws Exception {
        // The mail users do not depend on a session. An empty filter lists both of them, and
        // startIndex and limitIndex page the list.
        JSONArray users = new JSONArray(WebAppTestSupport.get("op=email_widget&startIndex=0&limitIndex=10&filter="));
        assertEquals(2, users.length());
        assertEquals("anna.berg@example.com", users.getJSONObject(0).getString("text"));
        assertEquals("Anna Berg", users.getJSONObject(0).getString("value"));
        users = new JSONArray(WebAppTestSupport.get("op=email_widget&startIndex=0&limitIndex=10&filter=LUIS"));
        assertEquals(1, users.length());
        assertEquals("Luis Ortega", users.getJSONObject(0).getString("value"));
    }
}
