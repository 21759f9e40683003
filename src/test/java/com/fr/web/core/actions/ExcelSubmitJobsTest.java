package com.fr.web.core.actions;

import com.fr.file.CacheManager;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.SubmitHelperTest;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.SubmitProcess;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * es_verify and es_submit on a preloaded Excel-submit run whose book is write.cpt filled in (as
 * es_upload leaves it), dispatched as the online write service dispatches them just behind its
 * licence check, through real HTTP requests of a second servlet.
 */
public class ExcelSubmitJobsTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // All four actions sit on one dispatcher, so es_add, es_preload, es_verify and es_submit
        // share one process table.
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"),
                        new RequestCMDReceiver[]{new AddExcelSubmitTaskAction(), new ExcelPreloadAction(),
                                new ExcelSubmitVerifyAction(), new ExcelSubmitAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static JSONObject behind(String query) throws Exception {
        return new JSONObject(WebAppTestSupport.behind(server, query));
    }

    /**
     * @return the id of a preloaded run of a write.cpt task, its book filled in with the order
     */
    private static String uploaded(String product, int quantity) throws Exception {
        // es_add makes a task for write.cpt. es_preload starts a run of it and returns the run's
        // process id.
        long id = behind("cmd=es_add&task_name=Orders&report_path=write.cpt").getInt("id");
        String processId = behind("cmd=es_preload&id=" + id).getString("processid");
        // filledIn gives the book at index 0 and its template at index 1.
        Object[] filledIn = SubmitHelperTest.filledIn(product, quantity, 2);
        SubmitProcess process = ExcelSubmitManager.getSubmitProcess(processId);
        // Putting the book and template into the run stands in for es_upload, so these tests post
        // no file.
        process.setBook((WriteWorkBook) filledIn[0]);
        process.setTemplate((TemplateWorkBook) filledIn[1]);
        return processId;
    }

    @Test
    public void aVerifiedRunIsSubmittedIntoTheDatabase() throws Exception {
        String processId = uploaded("Pear Jam", 3);
        assertTrue(behind("cmd=es_verify&processid=" + processId).getJSONObject("Order").get("success").equals(Boolean.TRUE));
        assertTrue(behind("cmd=es_submit&processid=" + processId).get("success").equals(Boolean.TRUE));
        // Quantity 3 and the last argument 2 given to filledIn come back as "3x2".
        assertEquals("3x2", SubmitHelperTest.stored("Pear Jam"));
        // A submitted run is removed, so a second es_submit on it answers "Timeout!".
        assertNull(ExcelSubmitManager.getSubmitProcess(processId));
        assertEquals("Timeout!", behind("cmd=es_submit&processid=" + processId).getString("error"));
    }

    @Test
    public void aBadValueGetsTheCheckMessageAndIsNotSubmitted() throws Exception {
        // A quantity of 0 fails the check that write.cpt puts on the quantity cell.
        String processId = uploaded("Lime Jam", 0);
        JSONObject verified = behind("cmd=es_verify&processid=" + processId);
        JSONObject sheet = verified.getJSONObject("Order");
        assertFalse(sheet.get("success").equals(Boolean.TRUE));
        assertEquals("The quantity must be above 0", sheet.getJSONArray("warning").getString(0));
        // A failed verify exports the book with its messages. exporterror must be absent, meaning
        // that export did not fail.
        assertTrue(verified.has("exportfile"));
        assertFalse(verified.toString(), verified.has("exporterror"));
        // A failed run cannot be submitted, and nothing of it reaches the database.
        assertTrue(behind("cmd=es_submit&processid=" + processId).getString("error").startsWith("Process state is failed"));
        assertNull(SubmitHelperTest.stored("Lime Jam"));
        // The failed run stays in the process table, so its task id can still be read.
        String task = String.valueOf(ExcelSubmitManager.getSubmitProcess(processId).getTaskId());
        ExcelSubmitManager.addTaskQueue(task, "other");
        // "other" is the only entry in this task's queue, so it is first.
        assertTrue(ExcelSubmitManager.isAheadInQueue(task, "other"));
        // It is removed again so no later run of this task waits behind it.
        ExcelSubmitManager.removeTaskQueue(task, "other");
    }

    @Test
    public void theCheckMessageOfAMergedCellIsItsCommentInTheExportedFile() throws Exception {
        String processId = uploaded("Kiwi Jam", 0);
        WriteECReport report = ExcelSubmitManager.getSubmitProcess(processId).getBook().getWriteReport(0);
        CellElement quantity = report.getCellElement(1, 1);
        // Spanning two columns makes the quantity a merged cell. Adding it back with true puts it
        // in place of the old cell.
        quantity.setColumnSpan(2);
        report.addCellElement(quantity, true);
        assertTrue(behind("cmd=es_verify&processid=" + processId).has("exportfile"));
        // The export is named .xls but is opened as an XSSF workbook.
        try (XSSFWorkbook exported = new XSSFWorkbook(new File(CacheManager.getProviderInstance().getCacheDirectory(),
                "submit-error-temp/ESEF_" + processId + ".xls"))) {
            // The message lands as the comment of B2, the top-left cell of the merge.
            assertEquals("The quantity must be above 0",
                    exported.getSheetAt(0).getRow(1).getCell(1).getCellComment().getString().getString());
        }
    }

    @Test
    public void runsOfOneTaskSubmitInTurn() {
        // Runs queued under one task id are let through in the order they were added.
        ExcelSubmitManager.addTaskQueue("-1", "first");
        ExcelSubmitManager.addTaskQueue("-1", "second");
        assertTrue(ExcelSubmitManager.isAheadInQueue("-1", "first"));
        assertFalse(ExcelSubmitManager.isAheadInQueue("-1", "second"));
        ExcelSubmitManager.removeTaskQueue("-1", "first");
        assertTrue(ExcelSubmitManager.isAheadInQueue("-1", "second"));
        // Both entries are removed, leaving the queue of this id empty for other tests.
        ExcelSubmitManager.removeTaskQueue("-1", "second");
    }
}
