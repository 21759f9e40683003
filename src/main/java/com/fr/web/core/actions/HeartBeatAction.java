/*
 * Handles heart_beat for a remote user environment: records a heartbeat for the user named by the
 * id parameter. It then replies with the environment's isInformUsers value as UTF-8 text.
 */
package com.fr.web.core.actions;

import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeartBeatAction extends ActionCMD4RemoteNoFile {
    @Override
    public String getCMD() {
        return "heart_beat";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv curEntity, Object lock) throws Exception {
        PrintWriter outWriter = null;
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // A request without id still gets the reply but records no heartbeat.
        if (id != null) {
            curEntity.heartBeatByUserID(id);
        }

        outWriter = WebUtils.createPrintWriter(res, "UTF-8");
        outWriter.print(curEntity.isInformUsers());
        outWriter.flush();
        outWriter.close();
    }
}
