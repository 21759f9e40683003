package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.ReportPageProvider;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.report.cell.CellElement;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ReportSessionIDInforTest {

    /**
     * The shipped environment, as the servlet makes it current and the engine module sets it up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first call starts the server; later calls from other test classes return at
        // once.
        WebAppTestSupport.start();
    }

    @Test
    public void theSessionOfTheDemoShowsItsCustomersOnOnePage() throws Exception {
        // what TemplateReportlet.createReport and Reportlet.createSessionIDInfor do after the licence check
        TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "demo.cpt");
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), book, null, "demo.cpt",
                ActorFactory.getActor("page"), new RoleAuthentication(""), "Chrome");
        assertEquals(1, session.getPageCount());
        // With no parameters, every customer's rows come on the one page.
        assertEquals("Customer,Product,Quantity,Total,Anna Berg,Coffee Beans,3,4,Rye Bread,1,Luis Ortega,Green Tea,10,10,"
                + "Mei Chen,Cheddar,2,2,John Miller,Coffee Beans,5,5,Sara Rossi,Green Tea,4,4", text(session.getReportPage(1)));

        // The customer parameter narrows the rows to that one customer.
        session = new ReportSessionIDInfor("127.0.0.1", Collections.singletonMap("customer", "Mei Chen"), book, null,
                "demo.cpt", ActorFactory.getActor("page"), new RoleAuthentication(""), "Chrome");
        assertEquals("Customer,Product,Quantity,Total,Mei Chen,Cheddar,2,2", text(session.getReportPage(1)));
    }

    @Test
    public void rowsAndColumnsAreCutToThePaperAndPagedAcrossThenDown() throws Exception {
        // rows 100 high but the fifth 500, columns 100 wide; the paper holds 400 by 250
        StringBuilder cells = new StringBuilder();
        // Each cell's text is its column letter and its 1-based row, so c=1 and r=0 give "B1".
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 3; c++) {
                cells.append("<C c=\"").append(c).append("\" r=\"").append(r).append("\"><O t=\"S\">")
                        .append((char) ('A' + c)).append(r + 1).append("</O></C>");
            }
        }
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<ReportSettings pageOrder=\"1\"><PaperSetting><PaperSize width=\"250\" height=\"400\"/>"
                + "<Margin top=\"0\" left=\"0\" bottom=\"0\" right=\"0\"/></PaperSetting></ReportSettings>"
                + "<RowHeight defaultValue=\"100\">100,100,100,100,500,100,100</RowHeight>"
                + "<ColumnWidth defaultValue=\"100\">100,100,100</ColumnWidth>"
                + "<CellElementList>" + cells + "</CellElementList></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        PageSetChainProvider pages = book.execute(new HashMap(), ActorFactory.getActor("page")).generateReportPageSet(null);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < pages.size(); i++) {
            texts.add(text(pages.getPage(i)));
        }
        // The 250 width holds columns A and B (200), and C goes alone. The 400 height holds rows 1
        // to 4. Row 5 is 500 high, so it takes a page of its own, and rows 6 and 7 share the next.
        // That makes 3 row bands × 2 column bands = 6 pages, each band's columns before the next
        // band.
        assertEquals("[A1,B1,A2,B2,A3,B3,A4,B4, C1,C2,C3,C4, A5,B5, C5, A6,B6,A7,B7, C6,C7]", texts.toString());
        // The first entry matches the 6 pages counted above.
        assertEquals(6, pages.getChainPageInfo().get(0));
    }

    private static String text(ReportPageProvider page) {
        StringBuilder sb = new StringBuilder();
        // Only the first sub-page of the page is read.
        for (Iterator it = page.getPages()[0].cellIterator(); it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            // No comma goes before the first value, and a null value adds an empty field.
            sb.append(sb.length() == 0 ? "" : ",").append(value == null ? "" : value);
        }
        return sb.toString();
    }
}
