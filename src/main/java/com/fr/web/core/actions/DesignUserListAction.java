package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the designers signed in, as a JSON array.
 */
public class DesignUserListAction extends UserActionCMD {

    public String getCMD() {
        return "design_user_list";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // Names come from the shared user environment, so every designer sees the same list.
        print(res, new JSONArray(env.getUserNames()));
    }
}
