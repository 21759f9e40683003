package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the fit_fs_paper command with the plain text "true" or "false", taken from the
 * configuration's fit-paper setting. No session is needed.
 */
public class FitFsPaperCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // Concatenating with the empty string turns the boolean into the text "true" or "false".
        out.write(ConfigManager.getProviderInstance().isFitPaper() + "");
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "fit_fs_paper";
    }

}
