package com.fr.web;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ReportServletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void unknownOpGetsTheErrorAnswer() throws Exception {
        String answer = WebAppTestSupport.get("op=nosuch");
        assertTrue(answer, answer.contains("Unknown op &quot;nosuch&quot;"));
    }
}
