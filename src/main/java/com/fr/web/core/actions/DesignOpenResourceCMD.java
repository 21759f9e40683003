/*
 * Answers the design_open_resource command for a remote designer user by streaming the file named
 * in the "resource" request parameter through ResourceHelper2.writeResource.
 */
package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignOpenResourceCMD extends UserActionCMD {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object obj) throws Exception {
        ResourceHelper2.writeResource(req, res);
    }

    @Override
    public String getCMD() {
        return "design_open_resource";
    }
}
