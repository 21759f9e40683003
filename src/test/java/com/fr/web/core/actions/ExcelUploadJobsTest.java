package com.fr.web.core.actions;

import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.WriteECReport;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SheetDataManager;
import com.fr.write.web.excel.SubmitProcess;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Excel upload cmds dispatched as the online write service dispatches them just behind its
 * licence check, through real HTTP requests (multipart posts of an .xlsx made with POI) of a
 * second servlet.
 */
public class ExcelUploadJobsTest {

    /**
     * The boundary must not appear anywhere inside the body it separates.
     */
    private static final String BOUNDARY = "----excel-upload-test";

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"),
                        new RequestCMDReceiver[]{new AddExcelSubmitTaskAction(), new ExcelPreloadAction(),
                                new UploadExcelAction(), new ExcelCacheAction(), new ClearExcelCacheAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * @return the answer to the query, posted with the bytes as the file of a multipart body where
     * there are bytes
     */
    private static HttpURLConnection send(String query, byte[] file) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Without bytes no body is written and the request stays a GET. With bytes, setDoOutput
        // turns it into a POST.
        if (file != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = connection.getOutputStream()) {
                // A text field "note" comes before the file, so the upload has to pick out the
                // file part among others.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nfirst\r\n--" + BOUNDARY
                        + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"order.xlsx\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(file);
                // The closing delimiter is the boundary with a trailing "--".
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Nothing has been read yet. The caller reads either the body or only the response code,
        // such as a 500.
        return connection;
    }

    private static String answer(String query, byte[] file) throws Exception {
        try (InputStream in = send(query, file).getInputStream()) {
            // The delimiter "\A" makes the whole stream one token. An empty body would make next()
            // throw.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /**
     * @return an .xlsx of a sheet "Order": the header, then a product, a quantity of 5, a price of 4
     * and a total of 999
     */
    private static byte[] orderExcel() throws Exception {
        // Row 0 is the header and row 1 the values, matching cells A2 to D2 of write.cpt. The
        // second sheet, "Notes", is left empty.
        try (XSSFWorkbook excel = new XSSFWorkbook()) {
            Sheet sheet = excel.createSheet("Order");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Product");
            header.createCell(1).setCellValue("Quantity");
            header.createCell(2).setCellValue("Price");
            Row values = sheet.createRow(1);
            values.createCell(0).setCellValue("Wheat Bread");
            values.createCell(1).setCellValue(5);
            values.createCell(2).setCellValue(4);
            // D2 holds 999, which is not the total the formula gives. It shows that D2 is worked
            // out again rather than copied.
            values.createCell(3).setCellValue(999);
            excel.createSheet("Notes");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            excel.write(out);
            return out.toByteArray();
        }
    }

    @Test
    public void uploadedExcelFillsTheWriteBookAndItsFormulaIsWorkedOutAgain() throws Exception {
        long id = new JSONObject(answer("cmd=es_add&task_name=Upload&report_path=write.cpt", null)).getInt("id");
        String processId = new JSONObject(answer("cmd=es_preload&id=" + id, null)).getString("processid");
        // The file goes to the run named by processid, filling its book.
        assertEquals(Boolean.TRUE, new JSONObject(answer("cmd=es_upload&processid=" + processId, orderExcel())).get("success"));
        WriteECReport report = ExcelSubmitManager.getSubmitProcess(processId).getBook().getWriteReport(0);
        assertEquals("Wheat Bread", report.getWriteCellElement(0, 1).getValue());
        // The cell is given as column, then row: (1, 1) is B2.
        assertEquals(5, report.getWriteCellElement(1, 1).getValue());
        assertEquals(4, report.getWriteCellElement(2, 1).getValue());
        // the total is no cell to fill in: its formula B2*C2 is worked out again, the Excel's 999 is left
        assertEquals(20, ((Number) ((ResultFormula) report.getCellElement(3, 1).getValue()).getResult()).intValue());
    }

    @Test
    public void cachedExcelGivesItsSheetNamesUntilItsCacheIsCleared() throws Exception {
        // c_cache_excel works on a registered session, and keys its cached file and sheet data by
        // the session id.
        String sessionID = SessionDealWith.addSession(WebAppTestSupport.writeSession("write"));
        // The answer lists the sheet names in workbook order.
        JSONArray names = new JSONArray(answer("cmd=c_cache_excel&sessionID=" + sessionID, orderExcel()));
        assertEquals("Order", names.getString(0));
        assertEquals("Notes", names.getString(1));
        // The file is taken before the cache is cleared, so its deletion can be checked
        // afterwards.
        File file = SmartFileManager.getInstance().getFile(sessionID);
        // The cached sheet data holds the Excel values as a report, with 5 in B2.
        assertEquals(5, SheetDataManager.getInstance().getData(sessionID).getElementCaseReport(0).getCellElement(1, 1).getValue());
        assertEquals("success", answer("cmd=clean_excel_cache&sessionID=" + sessionID, null));
        assertNull(SmartFileManager.getInstance().getFile(sessionID));
        assertNull(SheetDataManager.getInstance().getData(sessionID));
        assertFalse(file.exists());
    }

    @Test
    public void uploadForATaskOfAPathOutsideTheReportletsIsRefused() throws Exception {
        ExcelSubmitTask task = new ExcelSubmitTask();
        task.setName("Outside");
        // This report path climbs out of the reportlets folder.
        task.setReportPath("../resources/demo.sql");
        task.setCreateTime(new Date());
        ExcelSubmitTaskDAO.getInstance().save(task);
        // The run is put into the table directly, with no book and no template.
        ExcelSubmitManager.PROCESS_TABLE.put("outside", new SubmitProcess(task.getId(), null, null));
        // The upload is refused with a 500, and the book stays unset.
        assertEquals(500, send("cmd=es_upload&processid=outside", orderExcel()).getResponseCode());
        assertNull(ExcelSubmitManager.getSubmitProcess("outside").getBook());
        // The run is removed so it does not stay in the shared table.
        ExcelSubmitManager.removeSubmitProcess("outside");
    }
}
