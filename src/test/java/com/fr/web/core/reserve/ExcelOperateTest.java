package com.fr.web.core.reserve;

import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Format excel of op export, each extype, on sessions made as ReportletDealWith does after the
 * licence check; the export runs as ExportService's does after its check, through the operate.
 */
public class ExcelOperateTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // Each request builds its own session from the template named by "tpl", then exports it.
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                String template = WebUtils.getHTTPRequestParameter(req, "tpl");
                ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                        new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry(template), false),
                        template, ActorFactory.getActor("page"), null);
                SessionDealWith.addSession(session);
                ExcelOperate operate = new ExcelOperate();
                // "demo" is the file name, which is why the response names demo.xlsx.
                operate.setContent(req, res, "demo", false);
                // The extype is not passed here, so the export can only take it from the request's
                // query.
                operate.createCollection(req, res, session, "excel").doExport(req, res, session, "excel");
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static XSSFWorkbook export(String template, String extype) throws Exception {
        // The port is read from the running server rather than fixed.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getURI().getPort()
                + "/ReportServer?tpl=" + template + "&extype=" + extype).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("attachment; filename=demo.xlsx", connection.getHeaderField("Content-disposition"));
        // Every extype is read back as an xlsx workbook.
        return new XSSFWorkbook(connection.getInputStream());
    }

    private static String text(Sheet sheet) {
        StringBuilder text = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        for (Row row : sheet) {
            // getLastCellNum is one past the last cell. Each cell therefore ends in '|', and an
            // absent cell gives an empty field, which keeps columns aligned, as in "|Rye
            // Bread|1||". Rows absent from the sheet are skipped entirely.
            for (int c = 0; c < row.getLastCellNum(); c++) {
                text.append(row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c))).append('|');
            }
            text.append('\n');
        }
        return text.toString();
    }

    @Test
    public void simpleWritesTheReportAsItIsWithItsMergedCells() throws Exception {
        Sheet sheet = export("demo.cpt", "simple").getSheet("Orders");
        String text = text(sheet);
        // Anna Berg's second row has empty customer and total cells because both are merged into
        // the row above.
        assertTrue(text, text.startsWith("Customer|Product|Quantity|Total|\nAnna Berg|Coffee Beans|3|4|\n|Rye Bread|1||\n"));
        assertTrue(text, text.contains("Luis Ortega|Green Tea|10|10|"));
        // Quantities stay numeric cells, not text.
        assertEquals(CellType.NUMERIC, sheet.getRow(1).getCell(2).getCellType());
        // Anna Berg's customer and total cells span her two products
        assertEquals("[A2:A3, D2:D3]", regions(sheet));
    }

    @Test
    public void streamWritesTheReportThroughTheStreamingWorkbook() throws Exception {
        Sheet sheet = export("demo.cpt", "stream").getSheet("Orders");
        String text = text(sheet);
        assertTrue(text, text.contains("Anna Berg|Coffee Beans|3|4|\n|Rye Bread|1||\n")
                && text.contains("Sara Rossi|Green Tea|4|4|"));
        assertEquals("[A2:A3, D2:D3]", regions(sheet));
    }

    @Test
    public void pageWritesThePagesOfAReportOnOneSheetWithAPageBreak() throws Exception {
        XSSFWorkbook book = export("twopages.cpt", "page");
        assertEquals(1, book.getNumberOfSheets());
        assertEquals("First|\nSecond|\n", text(book.getSheetAt(0)));
        // A single break after row 0 keeps each page's one row apart on the one sheet.
        assertEquals("[0]", Arrays.toString(book.getSheetAt(0).getRowBreaks()));
    }

    @Test
    public void sheetWritesAPageASheet() throws Exception {
        XSSFWorkbook book = export("twopages.cpt", "sheet");
        assertEquals(2, book.getNumberOfSheets());
        assertEquals("First|\n", text(book.getSheet("Pages_1")));
        assertEquals("Second|\n", text(book.getSheet("Pages_2")));
    }

    private static String regions(Sheet sheet) {
        List<String> regions = new ArrayList<String>();
        for (CellRangeAddress region : sheet.getMergedRegions()) {
            regions.add(region.formatAsString());
        }
        // Sorted, so the order the workbook keeps its regions in does not matter.
        Collections.sort(regions);
        return regions.toString();
    }
}
