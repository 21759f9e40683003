package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers who the designer of the id signed in as: {"id", "username"}.
 */
public class DesignSignInfoAction extends UserActionCMD {

    public String getCMD() {
        return "design_sign_info";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The id is echoed back; an id that never signed in still answers, with whatever
        // getUserName gives for it.
        print(res, JSONObject.create().put("id", id).put("username", env.getUserName(id)));
    }
}
