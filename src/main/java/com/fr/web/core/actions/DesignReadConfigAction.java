package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a settings file of the server (in resources/), "No_such_resource" where there is none.
 */
public class DesignReadConfigAction extends UserActionCMD {

    public String getCMD() {
        return "design_read_config";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // ResourceHelper2 reads the requested resource and writes the whole answer itself.
        ResourceHelper2.writeResource(req, res);
    }
}
