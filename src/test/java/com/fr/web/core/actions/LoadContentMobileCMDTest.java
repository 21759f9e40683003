package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.main.FormIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cmd load_content_mobile of op=mobile on a session of orders.frm made as the formlet path makes
 * it: refused by MobileShow through HTTP; the element case's JSON from just behind that check, as
 * the answer of a second servlet.
 */
public class LoadContentMobileCMDTest {

    private static Server server;
    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        sessionID = SessionDealWith.addSession(new FormSessionIDInfor("127.0.0.1",
                FormIO.readForm(FRContext.getCurrentEnv(), "orders.frm", ""), "orders.frm", new HashMap(), null, null));
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                new FormJsonCMD() {
                    public String getCMD() {
                        return "load_content_mobile";
                    }

                    // LoadContentMobileCMD just behind its check
                    public void writeContent(int reportIndex, HttpServletRequest req, SessionIDInfor infor,
                                             PrintWriter writer, String sessionID, FormElementCaseProvider ec,
                                             PageSetProvider pb) {
                        ec.toJsonTag(reportIndex, req, infor, writer, sessionID, pb);
                    }
                }.actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void loadContentGetsTheLicenceRefusal() throws Exception {
        String answer = WebAppTestSupport.get("op=mobile&cmd=load_content_mobile&widgetName=orders&sessionID=" + sessionID);
        assertTrue(answer, answer.contains("The licence does not allow the function MobileShow."));
        String unknown = WebAppTestSupport.get("op=mobile&cmd=load_content_mobile&widgetName=orders&sessionID=nosuch");
        assertTrue(unknown, unknown.contains("SessionID: &quot;nosuch&quot; time out."));
    }

    @Test
    public void loadContentWritesTheElementCaseOfTheWidget() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?widgetName=ORDERS&sessionID=" + sessionID);
        String answer;
        try (InputStream in = url.openStream()) {
            answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        JSONObject jo = new JSONObject(answer);
        assertEquals(sessionID, jo.getString("sessionID"));
        assertEquals(1, jo.getInt("sheetTotalPage"));
        JSONArray rows = jo.getJSONObject("content").getJSONObject("cellData").getJSONArray("rows");
        assertEquals("Mei Chen", rows.getJSONObject(4).getJSONArray("cells").getJSONObject(0).getString("text"));
        assertEquals("25", rows.getJSONObject(7).getJSONArray("cells").getJSONObject(2).getString("text"));
    }
}
