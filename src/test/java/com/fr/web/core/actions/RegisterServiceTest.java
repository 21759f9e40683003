package com.fr.web.core.actions;

import com.fr.general.GeneralUtils;
import com.fr.general.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=reg through HTTP: the licence page with no licence and this machine's addresses.
 */
public class RegisterServiceTest {

    /**
     * Registers the op until the engine module does.
     */
    public static class RegModule extends BaseModule {
        public Service[] service4Register() {
            return new Service[]{new RegisterService()};
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
        ModuleContext.startModule(RegModule.class.getName());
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
