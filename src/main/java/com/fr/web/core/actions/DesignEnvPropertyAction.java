package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the properties of the server's environment: its folder, its Java, its system and its
 * encoding.
 */
public class DesignEnvPropertyAction extends UserActionCMD {

    public String getCMD() {
        return "design_env_prop";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // The keys are the system property names, save "path". All values are the server's, not
        // the designer's.
        print(res, JSONObject.create().put("path", FRContext.getCurrentEnv().getPath())
                .put("java.version", System.getProperty("java.version"))
                .put("os.name", System.getProperty("os.name"))
                .put("file.encoding", System.getProperty("file.encoding")));
    }
}
