package com.fr.base;

import com.fr.base.print.PrintAttr;
import com.fr.general.FRLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings read from a temporary config.xml are written back, read again, and must keep any tag
 * this code does not know.
 */
public class ConfigManagerTest {

    private Env oldEnv;
    private Path home;

    @Before
    public void useEnvWithConfig() throws Exception {
        // Kept so that restoreEnv can put the shared current environment back for other tests.
        oldEnv = FRContext.getCurrentEnv();
        home = Files.createTempDirectory("env");
        Files.createDirectories(home.resolve("resources"));
        // Custom_Tag is not a setting; the last assert checks that writing the file does not drop
        // it.
        Files.write(home.resolve("resources/config.xml"), ("<ReportServerParameter><Write serverCharacterEncoding=\"GBK\"/>"
                + "<ServerLogLevel>SEVERE</ServerLogLevel><Custom_Tag>kept value</Custom_Tag></ReportServerParameter>")
                .getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new LocalEnv(home.toString()));
    }

    @After
    public void restoreEnv() {
        // The test sets the server log level to FINE, so the shared logger is put back at INFO.
        FRLogger.getLogger().setLogLevel(Level.INFO);
        FRContext.setCurrentEnv(oldEnv);
    }

    @Test
    public void changedSettingsAreWrittenBackAndReadAgain() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        assertEquals("GBK", config.getServerCharset());
        assertEquals(Level.SEVERE, config.getServerLogLevel());

        config.setServerCharset("UTF-8");
        config.setServerLogLevel(Level.FINE);
        config.setGlobal_Parameters(new Parameter[]{new Parameter("region", "north"), new Parameter("year", 2024)});
        PrintAttr printAttr = new PrintAttr();
        printAttr.setPopupPdfPrint(false);
        printAttr.getPrintSettings().getNativePrintAttr().setCopy(2);
        config.setPrintAttr(printAttr);
        assertTrue(config.writeResource());

        // The same environment is set again so that the next getInstance is expected to carry the
        // values of the written file, not the object just changed.
        FRContext.setCurrentEnv(FRContext.getCurrentEnv());
        ConfigManager read = ConfigManager.getInstance();
        assertEquals("UTF-8", read.getServerCharset());
        assertEquals(Level.FINE, read.getServerLogLevel());
        assertArrayEquals(config.getGlobal_Parameters(), read.getGlobal_Parameters());
        assertFalse(read.isPopupPdfPrintSetting());
        assertEquals(printAttr.getPrintSettings(), read.getPrintAttr().getPrintSettings());
        String written = new String(Files.readAllBytes(home.resolve("resources/config.xml")), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<Custom_Tag>kept value</Custom_Tag>"));
    }
}
