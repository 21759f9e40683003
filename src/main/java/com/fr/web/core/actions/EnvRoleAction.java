/*
 * Returns a JSON array of the datasource connection names that are not in the set
 * collectConnectionNames gives for the requesting user. The user comes from the currentUsername
 * and currentPwd request parameters. When the name matches the root manager's name, no lookup is
 * done and an empty array is written.
 */
package com.fr.web.core.actions;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvRoleAction extends AbstractDesignCmd {

    @Override
    public String getCMD() {
        return "env_get_role";
    }

    
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv ue, Object cmd) throws Exception {
        JSONArray auths = new JSONArray();

        PrivilegeManagerProvider secretManager = PrivilegeManager.getProviderInstance();
        String username = WebUtils.getHTTPRequestParameter(req, "currentUsername");
        String password = WebUtils.getHTTPRequestParameter(req, "currentPwd");
        
        // The root manager's name skips the whole lookup, so the response is [].
        if(!ComparatorUtils.equals(secretManager.getRootManagerName(), username)){
            Authentication au = null;
            // An empty username uses FreeAuthentication and ignores the password; any other name
            // is checked with its password.
            if(StringUtils.isEmpty(username)){
                au = new FreeAuthentication();
            } else {
                au = new UsernamePasswordAuthentication(username, password);
            }
            
            // The inherited helper builds the set of names to exclude; the response lists what is
            // left.
            HashSet roles = collectConnectionNames(secretManager, au);
            
	        Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
			while (it.hasNext()) {
	            String name = (String) it.next();
	            // For example, connections A, B and C with a set of {B} give
	            // [{"name":"A"},{"name":"C"}].
	            if (!roles.contains(name)) {
	            	JSONObject jo = new JSONObject();
	                jo.put("name", name);
	                auths.put(jo);
	            }
	        }
        }
		
        // The array is written as UTF-8 text, and an empty array is still written.
        PrintWriter jsonWriter = WebUtils.createPrintWriter(res, "UTF-8");
        jsonWriter.print(auths.toString());
        jsonWriter.flush();
        jsonWriter.close();
    }

}
