/*
 * Answers the write_shortcuts command with "true" or "false". The text sent is the opposite of the
 * configuration's write-shortcuts setting.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteShortcutsCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "write_shortcuts";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String webPath) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The setting is negated, so "true" is sent when isWriteShortCuts() is false, and "false"
        // when it is true.
        out.write(!ConfigManager.getProviderInstance().isWriteShortCuts() + "");
        out.flush();
        out.close();
    }
}
