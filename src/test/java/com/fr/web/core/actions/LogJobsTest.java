package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.log.LogUtils;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.record.DBRecord;
import com.fr.record.RecordManager;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the server records as it serves a demo.cpt session (made as the weblet path makes it behind
 * its licence check), read back through op=fr_log and its log templates; and an error logged
 * through log4j.
 */
public class LogJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    private static String openSession() throws Exception {
        return SessionDealWith.addSession(new ReportSessionIDInfor("127.0.0.1", Collections.singletonMap("customer", "Luis Ortega"),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("demo.cpt"), false),
                "demo", "demo.cpt", ActorFactory.getActor("page"), null, null));
    }

    @Test
    public void viewingAndPrintingASessionAreRecorded() throws Exception {
        RecordManager records = FRContext.getLogger().getRecordManager();
        int executions = records.getRecordCount("exe", null, null, null);
        String sessionID = openSession();
        WebAppTestSupport.get("op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID);
        assertEquals(executions + 1, records.getRecordCount("exe", null, null, null));
        String query = WebAppTestSupport.get("op=fr_log&fr_username=admin&fr_password=admin&cmd=fg_query&kind=exe");
        assertTrue(query, query.contains("demo.cpt") && query.contains("customer=Luis Ortega"));
        // with the SQL the execution ran
        String sql = records.getRecords("exe", "Luis Ortega", null, null, 0, 1).get(0).getDetail();
        assertTrue(sql, sql.contains("SELECT"));

        int prints = records.getRecordCount("prt", null, null, null);
        WebAppTestSupport.get("op=fr_applet&cmd=get_native_print_attr&sessionID=" + sessionID);
        assertEquals(prints + 1, printsAfterTheAnswer(prints));
    }

    /**
     * @return the number of print records once the print's record is made: the native print is
     * recorded after its answer is sent
     */
    private static int printsAfterTheAnswer(int before) throws Exception {
        RecordManager records = FRContext.getLogger().getRecordManager();
        for (int i = 0; i < 100 && records.getRecordCount("prt", null, null, null) == before; i++) {
            Thread.sleep(20);
        }
        return records.getRecordCount("prt", null, null, null);
    }

    @Test
    public void theLogTemplatesShowTheRecords() throws Exception {
        WebAppTestSupport.get("op=fr_page&cmd=page_content&pn=1&sessionID=" + openSession());
        int prints = FRContext.getLogger().getRecordManager().getRecordCount("prt", null, null, null);
        WebAppTestSupport.get("op=fr_applet&cmd=get_native_print_attr&sessionID=" + openSession());
        printsAfterTheAnswer(prints);
        // an export of the template, as the export collection records it
        LogUtils.recordExportInfo("demo.cpt", "", DeclareRecordType.EXPORT_TYPE_PDF, 5, null);
        for (String cmd : new String[]{"fg_exe", "fg_exp", "fg_prt"}) {
            Matcher id = Pattern.compile("sessionID: \"([^\"]+)\"")
                    .matcher(WebAppTestSupport.get("op=fr_log&fr_username=admin&fr_password=admin&cmd=" + cmd));
            assertTrue(cmd, id.find());
            String records = WebAppTestSupport.get("op=fr_page&cmd=page_content&pn=1&sessionID=" + id.group(1));
            assertTrue(cmd + ": " + records, records.contains(">demo.cpt<"));
        }
    }

    @Test
    public void anErrorLoggedThroughLog4jIsAnErrorRecord() throws Exception {
        Logger.getLogger("com.example").error("The disk is full");
        List<DBRecord> errors = FRContext.getLogger().getRecordManager().getRecords("err", "The disk is full", null, null, 0, 1);
        assertEquals(1, errors.size());
        assertEquals("SEVERE", errors.get(0).getLevel());
    }
}
