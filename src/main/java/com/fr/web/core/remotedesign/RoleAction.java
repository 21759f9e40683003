/*
 * Handles env_get_role by asking the platform provider for the data-source privileges of the user
 * named in currentUsername, then writing the resulting JSON array as UTF-8 text.
 */
package com.fr.web.core.remotedesign;

import com.fr.json.JSONArray;
import com.fr.web.core.actions.AbstractDesignCmd;
import com.fr.web.core.actions.ResourceHelper2;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleAction extends AbstractDesignCmd {
    @Override
    public String getCMD() {
        return "env_get_role";
    }

    @Override
    public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
        // Unlike the handlers that resolve an id through UserEnv, this reads the user name
        // directly from the request and uses neither env nor fileLock.
        String userName = WebUtils.getHTTPRequestParameter(request, "currentUsername");
        JSONArray roles = ResourceHelper2.getPlatformProvider().getDataSourcePrivilege(userName);
        PrintWriter writer = WebUtils.createPrintWriter(response, "UTF-8");
        writer.print(roles.toString());
        writer.flush();
        writer.close();
    }
}
