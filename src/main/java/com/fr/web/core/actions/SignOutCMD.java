/*
 * Handles the r_sign_out command for a remote designer by unregistering the user ID from the "id"
 * parameter. The reply is a single JSON line: {"res":true or false} on success, or {"exp":message}
 * if unregistering throws. Both outcomes are logged with the user name.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 注销
 */
public class SignOutCMD extends ActionCMD4RemoteNoFile {
    public SignOutCMD() {
    }

    public String getCMD() {
        return "r_sign_out";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object obj)
            throws Exception {
        String userID = WebUtils.getHTTPRequestParameter(req, "id");
        // The user name is read before unregistering so the log lines can still name the user
        // afterwards.
        String userName = env.getUserName(userID);

        JSONObject resultObject = new JSONObject();

        try {
            // The boolean from unRegUserID is passed through as res. An exception is caught so the
            // client still gets a JSON reply.
            boolean result = env.unRegUserID(userID);
            resultObject.put("res", Boolean.valueOf(result));

            FRContext.getLogger().info("Successfully sign out ----USER:[" + userName + "].");
        } catch (Exception e) {
            resultObject.put("exp", e.getMessage());
            FRContext.getLogger().error("Failed to sign out ----USER:[" + userName + "].");
        }



        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Unlike most commands here, println ends the reply with a line separator.
        writer.println(resultObject.toString());
        writer.flush();
        writer.close();

    }

}
