package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.LogConfig;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExportSessionManager;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.record.DBRecord;
import com.fr.record.RecordManager;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The execution and export of a session's template through the log, which keeps a record of each
 * in the demo database where the log settings say so.
 */
public class LogUtilsTest {

    /**
     * The shipped environment, as the servlet makes it current and the engine module sets it up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. Every test then reads demo.cpt from the current environment.
        WebAppTestSupport.start();
    }

    private static TemplateWorkBook readDemo() throws Exception {
        return TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "demo.cpt");
    }

    /**
     * @return a session of demo.cpt, opened the way a reportlet opens it after the licence check
     */
    private static ReportSessionIDInfor openDemoSession(TemplateWorkBook book) {
        // The customer parameter is what the record messages and the packed exception show as
        // "(customer=Mei Chen)". The session is registered so it can be found by its ID.
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", Collections.singletonMap("customer", "Mei Chen"),
                book, null, "demo.cpt", ActorFactory.getActor("page"), new RoleAuthentication(""), "Chrome");
        SessionDealWith.addSession(session);
        return session;
    }

    private static void executeDemo() throws Exception {
        TemplateWorkBook book = readDemo();
        ReportSessionIDInfor session = openDemoSession(book);
        LogUtils.executeAndLogRecord(book, session.getSessionID(),
                session.getParameterMap4Execute4Consisent(), ActorFactory.getActor("page"));
    }

    /**
     * Exports a session of demo.cpt as PDF with the exporter, as the export collection does.
     */
    private static ReportSessionIDInfor exportDemo(AppExporter exporter) throws Exception {
        ReportSessionIDInfor session = openDemoSession(readDemo());
        // Every request method returns null. A method with a primitive return type would therefore
        // throw a NullPointerException when unboxed.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(LogUtilsTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> null);
        // The PDF record type is what makes the record message and the exception text begin with
        // "pdf".
        LogUtils.exportAndLogRecord(exporter, new ByteArrayOutputStream(), new ReportRepositoryDeal(req, session),
                DeclareRecordType.EXPORT_TYPE_PDF);
        return session;
    }

    @Test
    public void anExecutionIsRecordedWithTheTemplateAndItsParameters() throws Exception {
        executeDemo();
        DBRecord record = FRContext.getLogger().getRecordManager().getRecords("exe", null, null, null, 0, 1).get(0);
        assertEquals("demo.cpt", record.getTemplate());
        // The message starts with the actor name, then the parameters in parentheses.
        assertTrue(record.getMessage(), record.getMessage().startsWith("page (customer=Mei Chen) "));
    }

    @Test
    public void noExecutionIsRecordedWhereTheSettingsRecordNone() throws Exception {
        RecordManager records = FRContext.getLogger().getRecordManager();
        // The count taken before is compared with the count after, so records left by other tests
        // do not matter.
        int before = records.getRecordCount("exe", null, null, null);
        LogConfig config = ConfigManager.getProviderInstance().getLogConfig();
        config.setRecordExe4page(false);
        try {
            executeDemo();
        } finally {
            // Restored in finally so that later tests still record executions even if this one
            // throws.
            config.setRecordExe4page(true);
        }
        assertEquals(before, records.getRecordCount("exe", null, null, null));
    }

    @Test
    public void theSessionIsExportingWhileItsExportRunsAndTheExportIsRecorded() throws Exception {
        // The exporter adds one entry per call, holding the session's exporting flag as seen from
        // inside the export.
        final List<Boolean> exporting = new ArrayList<Boolean>();
        ReportSessionIDInfor session = exportDemo(new AppExporter() {
            public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                               ReportRepositoryDeal reportDeal, int[] sheets) {
                exporting.add(ExportSessionManager.getInstance().isExporting(reportDeal.getSessionID()));
            }
        });
        // One entry that is true: the export ran once and the session counted as exporting while
        // it ran.
        assertEquals("[true]", exporting.toString());
        // Once the export has returned, the session no longer counts as exporting.
        assertFalse(ExportSessionManager.getInstance().isExporting(session.getSessionID()));
        DBRecord record = FRContext.getLogger().getRecordManager().getRecords("exp", null, null, null, 0, 1).get(0);
        assertEquals("demo.cpt", record.getTemplate());
        assertTrue(record.getMessage(), record.getMessage().startsWith("pdf (customer=Mei Chen) "));
    }

    @Test
    public void aFailedExportLeavesAsOnePackedExceptionThatNamesTheExport() throws Exception {
        try {
            exportDemo(new AppExporter() {
                public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                                   ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
                    throw new java.io.IOException("disk full");
                }
            });
            // fail() throws an AssertionError, which is not a LogPackedException and is not caught
            // below.
            fail();
        } catch (FRLogManager.LogPackedException e) {
            // The message names the type, the template and the parameters, then the cause's own
            // message.
            assertEquals("pdf export of demo.cpt (customer=Mei Chen): disk full", e.getMessage());
        }
    }
}
