package com.fr.stable;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.page.ReportPageProvider;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

public class NoPageActorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first call starts the server; later calls from other test classes return at
        // once.
        WebAppTestSupport.start();
    }

    @Test
    public void theDemoIsOnePage() throws Exception {
        // what TemplateReportlet.createReport and Reportlet.createSessionIDInfor do after the licence check
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "demo.cpt"), null, "demo.cpt",
                ActorFactory.getActor("nopage"), new RoleAuthentication(""), "Chrome");
        // The nopage actor gives the demo a single page holding 26 cells.
        assertEquals(1, session.getPageCount());
        assertEquals(26, cellCount(session.getReportPage(1)));
    }

    @Test
    public void aReportLargerThanItsPaperStaysWhole() throws Exception {
        // 7 rows and 3 columns of 100 on a paper 250 wide and 400 high: the page actor cuts it into 4 pages
        StringBuilder cells = new StringBuilder();
        // This builds 7 × 3 = 21 cells of 100 by 100. A paper 250 wide holds 2 columns and 400
        // high holds 4 rows, so columns split 2+1 and rows 4+3, giving 2 × 2 = 4 pages.
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 3; c++) {
                cells.append("<C c=\"").append(c).append("\" r=\"").append(r).append("\"><O t=\"S\">x</O></C>");
            }
        }
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<ReportSettings><PaperSetting><PaperSize width=\"250\" height=\"400\"/>"
                + "<Margin top=\"0\" left=\"0\" bottom=\"0\" right=\"0\"/></PaperSetting></ReportSettings>"
                + "<RowHeight defaultValue=\"100\">100,100,100,100,100,100,100</RowHeight>"
                + "<ColumnWidth defaultValue=\"100\">100,100,100</ColumnWidth>"
                + "<CellElementList>" + cells + "</CellElementList></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), book, null, "s.cpt",
                ActorFactory.getActor("nopage"), new RoleAuthentication(""), "Chrome");
        // All 21 cells stay on one page under nopage.
        assertEquals(1, session.getPageCount());
        assertEquals(21, cellCount(session.getReportPage(1)));
        // The page actor cuts the same book into 4 pages, so the result above is the nopage
        // actor's doing.
        assertEquals(4, ActorFactory.getActor("page").getPageSet(book.execute(new HashMap(), ActorFactory.getActor("page"))).size());
    }

    private static int cellCount(ReportPageProvider page) {
        int count = 0;
        // Only the first of the page's sub-pages is counted. it.next() sits in the update step
        // because the element itself is not needed.
        for (Iterator it = page.getPages()[0].cellIterator(); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }
}
