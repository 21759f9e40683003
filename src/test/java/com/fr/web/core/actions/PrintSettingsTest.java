package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.page.PaperSettingProvider;
import com.fr.report.stable.ReportSettings;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The print settings of op=fr_applet (and the fonts of op=fr_data) on a demo.cpt session made as
 * the weblet path makes it behind its licence check.
 */
public class PrintSettingsTest {

    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        sessionID = SessionDealWith.addSession(WebAppTestSupport.demoSession("demo", "page"));
    }

    private static String print(String query) throws Exception {
        return WebAppTestSupport.get("op=fr_applet&sessionID=" + sessionID + "&cmd=" + query);
    }

    @Test
    public void settingsOfTheTemplateAndTheServerComeAsJSON() throws Exception {
        assertEquals("ok", print("pt_check"));
        JSONObject nativeAttr = new JSONObject(print("get_native_print_attr"));
        assertEquals(210, nativeAttr.getJSONObject("paperSize").getInt("width"));
        assertEquals(1, nativeAttr.getInt("reportTotalPage"));
        assertTrue(print("read_page_setup_tpl&reportIndex=0").contains("\"portrait\":true"));
        assertTrue(print("utils_papersize&paperSize=Letter").contains("\"width\""));
        assertEquals("false", print("applet_print_setting"));
        assertEquals("true", print("get_fp_setting"));
        assertTrue(WebAppTestSupport.get("op=fr_data&cmd=gs_show_availablefont").contains("\"SansSerif\""));
    }

    @Test
    public void paperSettingScalesThePageToFitItsPaper() throws Exception {
        JSONObject a4 = new JSONObject(print("print_paper_setting&orientation=0"));
        assertEquals("success", a4.getString("status"));
        // demo.cpt's cells fill less than the A4 paper, so the fit enlarges them, at most to 200%
        int fit = a4.getInt("fitScalePercent");
        assertTrue(String.valueOf(fit), fit > 100 && fit <= 200);
        JSONObject landscape = new JSONObject(print("print_paper_setting&orientation=1"));
        assertTrue(landscape.getInt("fitScalePercent") <= fit);
        assertEquals(PaperSettingProvider.PORTRAIT, ReportSettings.DEFAULTSETTINGS.getPaperSetting().getOrientation());
        assertTrue(print("print_paper_setting&orientation=0&callback=FR.done").startsWith("FR.done({"));
    }

    @Test
    public void printStateIsKeptOnTheSession() throws Exception {
        print("printover&printvalue=true");
        assertEquals("true", print("is_printover"));
        print("printover&printvalue=false");
        assertEquals("false", print("is_printover"));
    }

    @Test
    public void dialogPagesAndUnknownSessions() throws Exception {
        assertTrue(print("acrobat_reader_dialog").contains("PDF reader"));
        assertTrue(print("native_print_loading_failed").contains("href=\"http://downloads.example/print_windows_3_0.exe\""));
        String timeOut = WebAppTestSupport.get("op=fr_applet&cmd=get_native_print_attr&sessionID=nosuch");
        assertTrue(timeOut, timeOut.contains("SessionID: &quot;nosuch&quot; time out."));
        assertEquals("true", WebAppTestSupport.get("op=fr_applet&cmd=is_printover&sessionID=nosuch"));
    }
}
