package com.fr.web.core.actions;

import com.fr.main.impl.WorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The print outputs of op=fr_applet on a demo.cpt session made as the weblet path makes it behind
 * its licence check: the PDF of the no-client and native prints, the page XML of the applet
 * print and the full-screen print's Flash preview.
 */
public class PrintJobsTest {

    private static ReportSessionIDInfor session;
    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        session = WebAppTestSupport.demoSession("demo", "page");
        sessionID = SessionDealWith.addSession(session);
    }

    private static byte[] print(String cmd) throws Exception {
        return WebAppTestSupport.getBytes("op=fr_applet&sessionID=" + sessionID + "&cmd=" + cmd);
    }

    private static String pdfText(byte[] pdf) throws Exception {
        PDDocument document = Loader.loadPDF(pdf);
        try {
            return new PDFTextStripper().getText(document);
        } finally {
            document.close();
        }
    }

    @Test
    public void noClientAndNativePrintsArePDFsOfThePages() throws Exception {
        for (String cmd : new String[]{"no_client", "native"}) {
            String text = pdfText(print(cmd));
            assertTrue(cmd + ": " + text, text.contains("Anna Berg") && text.contains("Rye Bread"));
        }
    }

    @Test
    public void appletPrintGetsThePageAsXML() throws Exception {
        String xml = new String(print("printIndexPage&pageIndex=0"), StandardCharsets.UTF_8);
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("Anna Berg"));
    }

    @Test(timeout = 30000)
    public void appletPrintOfABookWithoutPagesAnswers() throws Exception {
        String empty = SessionDealWith.addSession(new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(),
                "empty", ActorFactory.getActor("page"), null));
        String answer = WebAppTestSupport.get("op=fr_applet&cmd=printIndexPage&pageIndex=0&sessionID=" + empty);
        assertTrue(answer, answer.contains("<h3>Error</h3>"));
    }

    @Test
    public void fullScreenPrintPreviewIsAFlashMovieOfThePageBitmap() throws Exception {
        byte[] swf = WebAppTestSupport.getBytes("op=fr_applet&cmd=fs_print&pn=1&sessionID=" + sessionID);
        assertEquals("FWS", new String(swf, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(swf.length, (swf[4] & 0xFF) | (swf[5] & 0xFF) << 8 | (swf[6] & 0xFF) << 16 | (swf[7] & 0xFF) << 24);
        int jpeg = 8;
        while (!(swf[jpeg] == (byte) 0xFF && swf[jpeg + 1] == (byte) 0xD8 && swf[jpeg + 2] == (byte) 0xFF)) {
            jpeg++;
        }
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(swf, jpeg, swf.length - jpeg));
        assertEquals(session.getPrintPreviewReportPage(1, null).deriveResolution(96).getWebPageWidth(), page.getWidth());
    }

    @Test
    public void printsOfAnUnknownSessionGetTheTimeOut() throws Exception {
        String answer = WebAppTestSupport.get("op=fr_applet&cmd=printIndexPage&pageIndex=0&sessionID=nosuch");
        assertTrue(answer, answer.contains("time out"));
        assertEquals("done", WebAppTestSupport.get("op=fr_applet&cmd=fs_print&sessionID=nosuch"));
    }
}
