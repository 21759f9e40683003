/*
 * Handles get_status: lists the plugin contexts known to PluginManager. It answers with a JSON
 * array holding each context's id, version and whether it is running.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取已安装插件的状态
 */
public class PluginStatusAction extends UserActionCMD {


    public String getCMD() {
        return "get_status";
    }


    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        //已安装插件
        List<PluginContext> contextList = PluginManager.getContexts();
        JSONArray  pluginsJA = JSONArray.create();
        // Entries keep the order of PluginManager.getContexts; no contexts give an empty array.
        for (PluginContext context : contextList) {
            JSONObject plugJS = JSONObject.create();
            plugJS.put("id", context.getID());
            plugJS.put("version", context.getVersion());
            plugJS.put("running", context.isRunning());
            pluginsJA.put(plugJS);
        }
        WebUtils.printAsJSON(res, pluginsJA);
    }



}
