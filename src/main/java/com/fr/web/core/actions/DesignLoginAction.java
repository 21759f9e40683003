package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Signs a designer in with the user and password of the server's settings; answers the id the
 * designer sends with its later requests.
 */
public class DesignLoginAction extends UserActionCMD {

    public String getCMD() {
        return "r_sign_in";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "user");
        UsernamePasswordAuthentication au = new UsernamePasswordAuthentication(username,
                WebUtils.getHTTPRequestParameter(req, "password"));
        if (!au.doAuthentication()) {
            // A failed sign-in throws here, so no id is made or registered.
            throw new ActionException("wrong user name or password.");
        }
        // A new random id for every sign-in: one user signing in twice gets two ids, each with its
        // own authentication.
        String id = UUID.randomUUID().toString();
        env.regUserName(username, id);
        env.setAuthentication(id, au);
        // Only the user name is logged.
        FRContext.getLogger().info("Successfully sign in ----USER:[" + username + "].");
        print(res, id);
    }
}
