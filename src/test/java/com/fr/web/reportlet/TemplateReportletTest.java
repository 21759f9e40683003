package com.fr.web.reportlet;

import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TemplateReportletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void aReportletPastTheLicencesCountGetsTheRefusal() throws Exception {
        // The same demo.cpt, asked for by its template name, gets the overflow code instead of a
        // session.
        String answer = WebAppTestSupport.get("reportlet=demo.cpt");
        assertTrue(answer, answer.contains("EX-Reportlets_Count_Overflow"));
    }
}
