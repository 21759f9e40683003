package com.fr.web;

import com.fr.base.ConfigManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.logging.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportServletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void unknownOpGetsTheErrorAnswer() throws Exception {
        String answer = WebAppTestSupport.get("op=nosuch");
        // The op comes back HTML-escaped in the error answer, so its quotes show as &quot;.
        assertTrue(answer, answer.contains("Unknown op &quot;nosuch&quot;"));
    }

    @Test
    public void serverSettingsAreReadAtTheStart() {
        // The log level is the one held in the server settings, which are read when the web
        // application starts.
        assertEquals(Level.INFO, ConfigManager.getInstance().getServerLogLevel());
    }
}
