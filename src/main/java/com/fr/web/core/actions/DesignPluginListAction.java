package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the ids of the plug-ins installed on the server, as a JSON array.
 */
public class DesignPluginListAction extends UserActionCMD {

    public String getCMD() {
        return "design_plugin_list";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        JSONArray ids = new JSONArray();
        // Ids come in the order getContexts gives them; with no plug-ins the answer is an empty
        // array.
        for (PluginContext context : PluginManager.getContexts()) {
            ids.put(context.getID());
        }
        print(res, ids);
    }
}
