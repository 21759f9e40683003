package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the roles of the server's privileges, as a JSON array.
 */
public class DesignRoleListAction extends UserActionCMD {

    public String getCMD() {
        return "design_role_list";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // Roles come from the server's current environment; with no roles the answer is an empty
        // array.
        print(res, new JSONArray(FRContext.getCurrentEnv().getAllRole4Privilege(false)));
    }
}
