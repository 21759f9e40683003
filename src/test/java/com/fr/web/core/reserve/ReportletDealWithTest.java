package com.fr.web.core.reserve;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.web.WebAppTestSupport;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.Reportlet;
import com.fr.web.core.SessionDealWith;
import com.fr.web.request.ReportletRequest;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The page of a demo.cpt session, made just behind the licence's count of reportlets: the
 * template comes from the cache as TemplateReportlet takes it after its check, the rest is the
 * code's own, answering a real HTTP request.
 */
public class ReportletDealWithTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // The reportlet always gives demo.cpt from the cache, whatever the request names.
                ReportletDealWith.dealWithReportlet(req, res, new Reportlet() {
                    public TemplateWorkBook createReport(ReportletRequest request) throws WebletException {
                        return new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("demo.cpt"), false);
                    }
                });
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void thePageOfTheSessionIsWritten() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?reportlet=demo.cpt");
        String page;
        try (InputStream in = url.openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("<title>demo</title>"));
        // The session ID is taken from the page's script, then checked to be a live session.
        Matcher id = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(page);
        assertTrue(page, id.find() && SessionDealWith.hasSessionID(id.group(1)));
    }

    @Test
    public void anExportThatFailsClosesItsSession() throws Exception {
        // The private SESSIONS map is read by reflection to count open sessions. Renaming that
        // field breaks this test.
        Field sessions = SessionDealWith.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        int open = ((Map) sessions.get(null)).size();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getURI().getPort()
                + "/ReportServer?reportlet=demo.cpt&format=pdf").openConnection();
        // The pdf export fails here with a 500. The equal counts before and after show its session
        // was closed, not left open.
        assertEquals(500, connection.getResponseCode());
        assertEquals(open, ((Map) sessions.get(null)).size());
    }
}
