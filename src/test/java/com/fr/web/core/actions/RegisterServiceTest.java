package com.fr.web.core.actions;

import com.fr.general.GeneralUtils;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=reg through HTTP: the licence page with no licence and this machine's addresses.
 */
public class RegisterServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void licencePageShowsNoLicenceAndThisMachine() throws Exception {
        String page = WebAppTestSupport.get("op=reg");
        assertTrue(page, page.contains("<th>Company</th><td></td>"));
        assertTrue(page, page.contains("<td> | " + GeneralUtils.getMacAddress() + "</td>"));
        assertTrue(page, page.contains("<td>" + GeneralUtils.getUUID() + "</td>"));
        assertFalse(page, page.contains("${"));
    }

    @Test
    public void checkRegisterIsRefused() throws Exception {
        String answer = WebAppTestSupport.get("op=reg&cmd=check_register");
        assertTrue(answer, answer.contains("does not allow the function PrintExport"));
    }
}
