package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.web.WebAppTestSupport;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class NormalReportletGeneratorTest {

    /**
     * A reportlet written as a Java class: it makes the demo's workbook.
     */
    public static class DemoReportlet extends Reportlet {
        /**
         * The workbook is made from the cached entry of demo.cpt.
         */
        public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
            return new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("demo.cpt"), false);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void aReportletClassIsViewedByItsName() throws Exception {
        // getName gives the binary name, with $ before DemoReportlet, and the server finds the
        // class by that name.
        String answer = WebAppTestSupport.get("reportlet=" + DemoReportlet.class.getName());
        // The page is the failure message. A sessionID in it shows the report was opened.
        assertTrue(answer, answer.contains("sessionID: \""));
    }
}
