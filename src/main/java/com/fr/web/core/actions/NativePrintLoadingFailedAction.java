/*
 * Renders the native print loading failure dialog from an HTML template, filling in download links
 * for the Windows and macOS print software and a help link.
 */
package com.fr.web.core.actions;

import com.fr.general.SiteCenter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NativePrintLoadingFailedAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "native_print_loading_failed";
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Each URL is looked up by kind through SiteCenter, with a built-in URL passed as the
        // second argument.
        String winURL = SiteCenter.getInstance().acquireUrlByKind("print.get.win.v3", "http://downloads.example/print_windows_3_0.exe");
        String macURL = SiteCenter.getInstance().acquireUrlByKind("print.get.mac.v3", "http://downloads.example/print_macos_3_0.dmg");
        String startHelpURL = SiteCenter.getInstance().acquireUrlByKind("print.help", "http://help.example/doc-view-2387.html");
        // The map keys are the names under which the template receives these three URLs.
        map.put("downloadPrintSoftwareURLWin", winURL);
        map.put("downloadPrintSoftwareURLMac", macURL);
        map.put("printSoftwareStartHelpURL", startHelpURL);
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/nativePrintLoadingFailed.html", res, map);
    }
}
