package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.form.main.FormIO;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Op ec_export on a session of orders.frm made as the formlet path makes it.
 */
public class ExportECServiceTest {

    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // One session of orders.frm is shared by the tests that don't change its parameters.
        sessionID = SessionDealWith.addSession(new FormSessionIDInfor("127.0.0.1",
                FormIO.readForm(FRContext.getCurrentEnv(), "orders.frm", ""), "orders.frm", new HashMap(), null, null));
    }

    private static List<List<String>> export(String query) throws Exception {
        byte[] file = WebAppTestSupport.getBytes("op=ec_export&format=excel&sessionID=" + sessionID + query);
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0);
        List<List<String>> rows = new ArrayList<List<String>>();
        DataFormatter formatter = new DataFormatter();
        for (Row row : sheet) {
            List<String> cells = new ArrayList<String>();
            // Only the first three columns (Customer, Product, Quantity) are compared.
            for (int c = 0; c < 3; c++) {
                cells.add(row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)));
            }
            rows.add(cells);
        }
        return rows;
    }

    @Test
    public void elementCaseOfTheWidgetIsExportedAsItIsLaidOut() throws Exception {
        List<List<String>> rows = export("&extype=simple&widgetName=orders");
        // Eight rows: the header, six order rows and the total row. The quantities 3+1+10+2+5+4
        // give the total of 25.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("Customer", "Product", "Quantity"), rows.get(0));
        assertEquals(Arrays.asList("Anna Berg", "Coffee Beans", "3"), rows.get(1));
        assertEquals(Arrays.asList("Sara Rossi", "Green Tea", "4"), rows.get(6));
        assertEquals(Arrays.asList("", "Total", "25"), rows.get(7));
        // the file is named by the form and the widget
        String name = WebAppTestSupport.url("op=ec_export&format=excel&widgetName=orders&__filename__=Sales%20Q1&sessionID="
                + sessionID).openConnection().getHeaderField("Content-disposition");
        // The file name is the __filename__ value, still URL-encoded, then '_' and the widget
        // name.
        assertEquals("attachment; filename=Sales%20Q1_orders.xlsx", name);
    }

    @Test
    public void pagedExportHoldsTheSameCells() throws Exception {
        // Without an extype the paged export runs, and the widget name is matched whatever its
        // case. The rows must still equal the simple export's.
        assertEquals(export("&extype=simple&widgetName=orders"), export("&widgetName=ORDERS"));
    }

    @Test
    public void aNewParameterValueWorksTheCaseOutAgain() throws Exception {
        // A session of its own, so the customer parameter leaves the shared session's case
        // unchanged.
        String session = SessionDealWith.addSession(new FormSessionIDInfor("127.0.0.1",
                FormIO.readForm(FRContext.getCurrentEnv(), "orders.frm", ""), "orders.frm", new HashMap(), null, null));
        byte[] all = WebAppTestSupport.getBytes("op=ec_export&format=excel&widgetName=orders&sessionID=" + session);
        byte[] one = WebAppTestSupport.getBytes("op=ec_export&format=excel&widgetName=orders&customer=Mei%20Chen&sessionID=" + session);
        assertEquals(8, new XSSFWorkbook(new ByteArrayInputStream(all)).getSheetAt(0).getPhysicalNumberOfRows());
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(one)).getSheetAt(0);
        // Three rows: the header, Mei Chen's one order and the total.
        assertEquals(3, sheet.getPhysicalNumberOfRows());
        assertEquals("Mei Chen", sheet.getRow(1).getCell(0).getStringCellValue());
    }

    @Test
    public void aWidgetThatHoldsNoElementCaseGivesAnEmptyFile() throws Exception {
        // A widget without an element case gives a response with no bytes at all.
        assertEquals(0, WebAppTestSupport.getBytes("op=ec_export&format=excel&widgetName=body&sessionID=" + sessionID).length);
    }
}
