package com.fr.web.core.actions;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers what the designer needs to know of the server before it signs in: the designer version it
 * goes with and its build.
 */
public class DesignServerInfoAction extends UserActionCMD {

    public String getCMD() {
        return "design_server_info";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // The designer checks these against its own before signing in; both are read on every
        // request.
        print(res, JSONObject.create().put("version", ProductConstants.DESIGNER_VERSION)
                .put("build", GeneralUtils.readBuildNO()));
    }
}
