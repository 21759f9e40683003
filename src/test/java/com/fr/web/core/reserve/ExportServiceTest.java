package com.fr.web.core.reserve;

import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Op export: refused by the licence from the start; behind the check, the default extension names
 * the file and makes the collection of a demo.cpt session.
 */
public class ExportServiceTest {

    private static Server server;
    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = WebAppTestSupport.demoSession("Demo sales", "page");
        sessionID = SessionDealWith.addSession(infor);
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // what ExportService.dealWithExport does after its licence check
                ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
                DefaultExportExtension processor = new DefaultExportExtension();
                String fileName = processor.fileName(req, session);
                // The chosen name is sent as a header so the test can read it even when the export
                // itself fails.
                res.setHeader("X-File", fileName);
                String format = WebUtils.getHTTPRequestParameter(req, "format");
                processor.createCollection(req, res, session, format, fileName, false).doExport(req, res, session, format);
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void exportIsRefusedWithoutLicence() throws Exception {
        // Through the ordinary servlet, op=export is refused, and the answer names PrintExport.
        String answer = WebAppTestSupport.get("op=export&format=pdf&sessionID=" + sessionID);
        assertTrue(answer, answer.contains("PrintExport"));
    }

    @Test
    public void defaultExtensionNamesTheFileAndMakesTheCollection() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + server.getURI().getPort() + "/ReportServer?format=nosuch").openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter makes the whole body one token.
        String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        // The session's title "Demo sales" gives the name with the space turned into '_'.
        assertEquals("Demo_sales", connection.getHeaderField("X-File"));
        assertTrue(body, body.contains("Cannot recognize the specifed export format:nosuch"));
    }
}
