package com.fr.page;

import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The applet print: page 1 of a demo.cpt session (made as ReportletDealWith does after the licence
 * check), fetched by SinglePagePrintable as the page XML of op=fr_applet&cmd=printIndexPage and
 * painted, paints as the page itself.
 */
public class SinglePagePrintableTest {

    @Test
    public void theFetchedPagePaintsAsThePage() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor session = WebAppTestSupport.demoSession("Demo sales", "page");
        ReportPageProvider page = session.getPrintPreviewPageSet4Traversing().getPage(0);
        // The page is taken from the session before it is added. The id returned is what the print
        // URL carries to find the same session.
        String sessionID = SessionDealWith.addSession(session);

        BaseSingleReportCache cache = new BaseSingleReportCache();
        SinglePagePrintable printable = new SinglePagePrintable(WebAppTestSupport.url("op=fr_applet&cmd=print&sessionID=" + sessionID),
                page.getReportSettings().getPaperSetting(), cache);
        // Both images start as the same white paper. The pixel compare below then shows only what
        // each print added.
        BufferedImage fetched = paper(page);
        assertEquals(Printable.PAGE_EXISTS, printable.print(fetched.createGraphics(), new PageFormat(), 0));
        // The cache keeps the index of the page it last fetched, here 0.
        assertEquals(0, cache.getOldIndex());
        BufferedImage direct = paper(page);
        page.print(direct.createGraphics(), new PageFormat(), 0);

        int inked = 0;
        for (int x = 0; x < direct.getWidth(); x++) {
            for (int y = 0; y < direct.getHeight(); y++) {
                assertEquals(direct.getRGB(x, y), fetched.getRGB(x, y));
                inked += direct.getRGB(x, y) != Color.WHITE.getRGB() ? 1 : 0;
            }
        }
        // This makes sure the two images match because both were painted, not because both stayed
        // blank.
        assertTrue(inked > 100);
    }

    private static BufferedImage paper(ReportPageProvider page) {
        // 72 pixels an inch matches the 1/72 inch units of a PageFormat, so the page fills the
        // image at scale 1.
        BufferedImage image = new BufferedImage(page.getPaperWidth().toPixI(72), page.getPaperHeight().toPixI(72), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return image;
    }
}
