package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.ConfigManagerProvider;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Changes which log records are kept ("exe", "exp", "prt", "err": "true" or "false"; one not given
 * stays), saves them in config.xml and answers the settings as {@link LogConfigAction} does.
 */
public class LogSettingAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_set_config";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ConfigManagerProvider config = ConfigManager.getProviderInstance();
        LogConfig logConfig = config.getLogConfig();
        // Only flags that are given change. An empty value counts as not given, so "exe=" keeps
        // the current setting.
        if (isGiven(req, "exe")) {
            logConfig.setRecordExe4page(WebUtils.getHTTPRequestBoolParameter(req, "exe"));
        }
        if (isGiven(req, "exp")) {
            logConfig.setRecordExp(WebUtils.getHTTPRequestBoolParameter(req, "exp"));
        }
        if (isGiven(req, "prt")) {
            logConfig.setRecordPrt(WebUtils.getHTTPRequestBoolParameter(req, "prt"));
        }
        if (isGiven(req, "err")) {
            logConfig.setRecordErr(WebUtils.getHTTPRequestBoolParameter(req, "err"));
        }
        // Saved once after all four checks, so one write holds every change.
        FRContext.getCurrentEnv().writeResource(config);
        // The answer is made after the save, so it shows the settings as stored.
        new LogConfigAction().actionCMD(req, res);
    }

    /**
     * True only for a value that is present and not empty.
     */
    private static boolean isGiven(HttpServletRequest req, String name) {
        return StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, name));
    }
}
