/*
 * Answers the get_all_role command with a JSON array that lists the roles available for privilege
 * assignment. The "isFS" request parameter chooses which role list the current environment
 * returns. Each role becomes an object with a single "name" field, and the array is written as
 * UTF-8 text.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有角色资源
 */
public class GetAllRoleCMD extends UserActionCMD {

    public GetAllRoleCMD() {
    }

    public String getCMD() {
        return "get_all_role";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object obj) throws Exception {
        JSONArray roleJSONArray = new JSONArray();
        // Boolean.valueOf gives true only for the text "true", in any letter case. An absent or
        // other value means false.
        boolean isFS = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFS"));
        ArrayList allRoleList = FRContext.getCurrentEnv().getAllRole4Privilege(isFS);
        Object permission;
        for (int i = 0; i < allRoleList.size(); i++) {
            JSONObject roleJSONObject = new JSONObject();
            permission = allRoleList.get(i);
            // The list element itself is stored as the name. For example, two roles produce
            // [{"name":r1},{"name":r2}], where r1 and r2 are the two list entries.
            roleJSONObject.put("name", permission);
            roleJSONArray.put(roleJSONObject);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(roleJSONArray.toString());
        writer.flush();
        writer.close();
    }
}
