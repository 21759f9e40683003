package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The log jobs (op fr_log for the root manager, op js_log for the clients) over the records the
 * server keeps in the demo database, through the servlet over HTTP.
 */
public class FrLogServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    private static String ask(String op, String query) throws Exception {
        return WebAppTestSupport.get("op=" + op + "&" + query);
    }

    private static JSONObject log(String query) throws Exception {
        return new JSONObject(ask("fr_log", "fr_username=admin&fr_password=admin&" + query));
    }

    private static void jsLog(String message) throws Exception {
        ask("js_log", "cmd=log&level=warn&reportlet=demo.cpt&message=" + URLEncoder.encode(message, "UTF-8"));
    }

    @Test
    public void configGivesTheLogSettingsOfConfigXml() throws Exception {
        JSONObject config = log("cmd=fg_get_config");
        for (String key : new String[]{"exe", "exp", "prt", "err", "rdok"}) {
            assertEquals(key, true, config.get(key));
        }
        assertEquals(5, config.length());
    }

    @Test
    public void anyoneButTheRootManagerIsRefused() throws Exception {
        for (String query : new String[]{"cmd=fg_get_config", "fr_username=guest&cmd=fg_get_config",
                "fr_username=admin&cmd=fg_get_config", "fr_username=admin&fr_password=guest&cmd=fg_get_config"}) {
            String answer = ask("fr_log", query);
            assertTrue(answer, answer.contains(Inter.getLocText("FR-Engine_No_Priviledege")));
        }
    }

    @Test
    public void managerPageCarriesTheSettings() throws Exception {
        String page = ask("fr_log", "fr_username=admin&fr_password=admin&cmd=fg_manager&needTitle=false");
        assertTrue(page, page.contains("\"rdok\":true") && page.contains("var needTitle = \"false\" !== \"false\";"));
    }

    @Test
    public void aClientLineIsRecordedAndListedFirst() throws Exception {
        jsLog("line one of the client");
        JSONObject record = log("cmd=fg_query&kind=js&pageSize=1").getJSONArray("records").getJSONObject(0);
        assertEquals("line one of the client/WARN/demo.cpt", record.getString("message") + "/"
                + record.getString("level") + "/" + record.getString("template"));
    }

    @Test
    public void searchFindsTextInTimeAndPages() throws Exception {
        for (int i = 0; i < 3; i++) {
            jsLog("Paged Line " + i);
        }
        JSONObject second = log("cmd=fg_search&text=paged%20line&pageSize=2&page=2");
        assertEquals(3, second.getInt("total"));
        assertEquals("Paged Line 0", second.getJSONArray("records").getJSONObject(0).getString("message"));
        assertEquals(0, log("cmd=fg_search&text=paged%20line&from=2999-01-01").getInt("total"));
    }

    @Test
    public void anErrorIsRecordedWithItsStackTrace() throws Exception {
        FRContext.getLogger().error("failed on purpose", new IllegalStateException("on purpose"));
        int id = log("cmd=fg_search&kind=err&text=failed%20on%20purpose").getJSONArray("records").getJSONObject(0).getInt("id");
        JSONObject detail = log("cmd=fg_detail&id=" + id);
        assertTrue(detail.getString("detail"), detail.getString("detail").startsWith("java.lang.IllegalStateException: on purpose"));
    }

    @Test
    public void statisticsAndChartCountTheNewLine() throws Exception {
        int js = log("cmd=fg_statistics").getInt("js");
        JSONArray days = new JSONArray(ask("fr_log", "fr_username=admin&fr_password=admin&cmd=fg_chart&kind=js"));
        int today = days.getJSONObject(days.length() - 1).getInt("count");
        jsLog("one more");
        assertEquals(js + 1, log("cmd=fg_statistics").getInt("js"));
        days = new JSONArray(ask("fr_log", "fr_username=admin&fr_password=admin&cmd=fg_chart&kind=js"));
        assertEquals(today + 1, days.getJSONObject(days.length() - 1).getInt("count"));
    }

    @Test
    public void errorsAreNotRecordedOnceSwitchedOffInConfigXml() throws Exception {
        try {
            assertEquals(false, log("cmd=fg_set_config&err=false").get("err"));
            String config = new String(Files.readAllBytes(WebAppTestSupport.webInf().resolve("resources/config.xml")), StandardCharsets.UTF_8);
            assertTrue(config, config.contains("recordErr=\"false\"") && config.contains("recordPrt=\"true\""));
            FRContext.getLogger().error("not to be recorded");
            assertEquals(0, log("cmd=fg_search&kind=err&text=not%20to%20be%20recorded").getInt("total"));
        } finally {
            log("cmd=fg_set_config&err=true");
        }
    }
}
