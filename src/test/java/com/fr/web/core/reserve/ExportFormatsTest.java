package com.fr.web.core.reserve;

import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The text-like formats of op=export on a demo.cpt session, exported as ExportService does just
 * behind its licence check, each file read back.
 */
public class ExportFormatsTest {

    private static Server server;
    private static String sessionID;
    /**
     * Holds the last export's connection so a test can read its headers after the body.
     */
    private HttpURLConnection connection;
    /**
     * STARTED lets the test wait until the slow export is running. RELEASE holds that export until
     * the test has polled.
     */
    private static final CountDownLatch STARTED = new CountDownLatch(1);
    private static final CountDownLatch RELEASE = new CountDownLatch(1);
    /** an export that runs until the test lets it end */
    private static final AppExporter SLOW = new AppExporter() {
        public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                           ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
            STARTED.countDown();
            // Blocks the request's thread, so the export stays running until RELEASE is counted
            // down.
            RELEASE.await();
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = WebAppTestSupport.demoSession("Demo sales", "page");
        sessionID = SessionDealWith.addSession(infor);
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // what ExportService does after its licence check: a cmd goes to the polling
                // action, else dealWithExport runs (format "slow" with the test's own exporter)
                ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
                if (req.getParameter("cmd") != null) {
                    new ExportPollingAction().actionCMD(req, res, sessionID);
                    return;
                }
                if ("slow".equals(req.getParameter("format"))) {
                    ExportCollection collection = ExportCollection.create();
                    collection.setExporter(SLOW);
                    collection.setRecordType(DeclareRecordType.EXPORT_TYPE_TEXT);
                    collection.doExport(req, res, session, "slow");
                    return;
                }
                DefaultExportExtension processor = new DefaultExportExtension();
                String format = WebUtils.getHTTPRequestParameter(req, "format");
                processor.createCollection(req, res, session, format, processor.fileName(req, session), false)
                        .doExport(req, res, session, format);
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private byte[] export(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getURI().getPort()
                + "/ReportServer?" + query).openConnection();
        connection = c;
        // HttpURLConnection throws on getInputStream for a status of 400 or more, so error bodies
        // are read from the error stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops at end of stream (-1) and also on a zero-length read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String text(String query) throws Exception {
        return new String(export(query), StandardCharsets.UTF_8);
    }

    @Test
    public void csvRowsAreTheReportRows() throws Exception {
        // Anna Berg's name and sum are merged over her two rows: their text stands in the first
        assertEquals("Customer,Product,Quantity,Total\r\nAnna Berg,Coffee Beans,3,4\r\n,Rye Bread,1,\r\n"
                + "Luis Ortega,Green Tea,10,10\r\nMei Chen,Cheddar,2,2\r\nJohn Miller,Coffee Beans,5,5\r\n"
                + "Sara Rossi,Green Tea,4,4\r\n", text("format=csv"));
        assertEquals("attachment; filename=Demo_sales.csv", connection.getHeaderField("Content-disposition"));
    }

    @Test
    public void textRowsAreTheReportRowsAndSheetsChoosesTheSheets() throws Exception {
        String rows = text("format=text&__filename__=orders");
        assertTrue(rows, rows.startsWith("Customer\tProduct\tQuantity\tTotal\r\nAnna Berg\tCoffee Beans\t3\t4\r\n"));
        // Seven lines: the header and six order rows.
        assertEquals(7, rows.split("\r\n").length);
        assertEquals("attachment; filename=orders.txt", connection.getHeaderField("Content-disposition"));
        // Choosing only sheet index 1 gives no text at all.
        assertEquals("", text("format=text&sheets=[1]"));
    }

    @Test
    public void htmlHoldsTheCellTexts() throws Exception {
        String html = text("format=html");
        for (String cell : new String[]{"Customer", "Anna Berg", "Rye Bread", "Cheddar", ">10<"}) {
            assertTrue(cell, html.contains(cell));
        }
        assertEquals("html", connection.getHeaderField("extension"));
    }

    @Test
    public void cptReadsBackWithTheReportCells() throws Exception {
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(export("format=cpt")));
        ECReport read = book.getElementCaseReport(0);
        ECReport shown = ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID)).getFitBook2Show()
                .getElementCaseReport(0);
        // Every cell is compared by position, an empty cell counting as null on both sides.
        assertEquals(shown.getRowCount(), read.getRowCount());
        for (int row = 0; row < shown.getRowCount(); row++) {
            for (int column = 0; column < shown.getColumnCount(); column++) {
                CellElement cell = shown.getCellElement(column, row);
                assertEquals(cell == null ? null : cell.getValue(),
                        read.getCellElement(column, row) == null ? null : read.getCellElement(column, row).getValue());
            }
        }
        // without a file name in the request the day is added
        assertEquals("attachment; filename=Demo_sales_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".cpt",
                connection.getHeaderField("Content-disposition"));
    }

    @Test
    public void wordDocumentHoldsTheTexts() throws Exception {
        XWPFTable table = new XWPFDocument(new ByteArrayInputStream(export("format=word"))).getTables().get(0);
        assertEquals(7, table.getNumberOfRows());
        assertEquals("Anna Berg", table.getRow(1).getCell(0).getText());
        assertEquals("Rye Bread", table.getRow(2).getCell(1).getText());
        assertEquals("application/msword", connection.getContentType());
    }

    @Test
    public void pollingReportsARunningExportAndItsEnd() throws Exception {
        // The export runs on its own thread because it blocks until RELEASE; the test thread polls
        // while it waits.
        Thread export = new Thread() {
            public void run() {
                try {
                    export("format=slow");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        export.start();
        STARTED.await();
        // "false" while the export is still running.
        assertEquals("false", text("cmd=polling"));
        RELEASE.countDown();
        // Joined before the second poll, so the export has surely ended and the poll answers
        // "true".
        export.join();
        assertEquals("true", text("cmd=polling"));
    }
}
