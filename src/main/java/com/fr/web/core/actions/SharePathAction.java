/*
 * Handles design_get_share_path: answers with the current environment's share path as UTF-8 plain
 * text; PrintWriter.print writes a null path as the text null.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回环境中配置的共享路径。
 */
public class SharePathAction extends UserActionCMD {

    public String getCMD() {
        return "design_get_share_path";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv curEntity, Object lock) throws Exception {
        PrintWriter outWriter = WebUtils.createPrintWriter(res, "UTF-8");
        outWriter.print(FRContext.getCurrentEnv().getSharePath());
        outWriter.flush();
        outWriter.close();
    }
}
