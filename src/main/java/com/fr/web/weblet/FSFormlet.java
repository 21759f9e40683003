/*
 * Form weblet that reads its form from FormEntryManager's cache. It builds a FormSessionIDInfor
 * whose authentication is a RoleAuthentication made from session attributes. The role string joins
 * the values stored under fr_authority and fr_userposition, and each position object adds its
 * departments followed by its jobTitle. The formlet's own parameters are merged into the caller's
 * map before the session object is built.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.stable.web.SessionProvider;
import com.fr.web.Browser;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.weblet.cache.FormEntryManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 模板Formlet
 */
public class FSFormlet extends ParameterFormlet{


    public FSFormlet(){
        
    }
    
    public FSFormlet(String formletPath){
        super(formletPath);
    }
    
    public FSFormlet(String formletPath,Map parameterMap){
        super(formletPath,parameterMap);
    }
     
    public SessionProvider createSessionIDInfor(HttpServletRequest request,String sessionID,Map parameterMap)
					throws Exception {
    	String deviceType = Browser.resolve(request).toString();
		// Writes the formlet's parameters into the caller's map, overwriting entries with the same
		// key, so the map must be modifiable.
		parameterMap.putAll(this.getParameterMap());
		return new FormSessionIDInfor(sessionID, createForm(request),
				tplPath,parameterMap,
                new RoleAuthentication(this.getUserRoleString(request)),deviceType);
	}
    
    /*
     * 获取请求用户的角色：根据用户请求找到登录到session中的那些用户属性，拼字符串作为该用户角色
     */
    private String getUserRoleString(HttpServletRequest request){
        // getSession(false) does not create a session, so a request without one keeps
        // ROLE_UNDEFINED.
        HttpSession session = request.getSession(false);
        String role = PrivilegeConstants.ROLE_UNDEFINED;
        if(session != null){
           Object useObject = session.getAttribute("fr_authority");
           Object departmentObject = session.getAttribute("fr_userposition");
           if(useObject == null && departmentObject == null){
               return role;
           }
           FArray userArray = new FArray();
           if(useObject instanceof FArray){
               userArray.add((FArray)useObject);
           }else if(useObject != null){
               // An authority value that is not an FArray is added as a single element.
               userArray.add(useObject);
           }
           if(departmentObject instanceof FArray){
               FArray departmentArray = (FArray)departmentObject;
               JSONObject departmentJOBJECT = null;
               for(int i = 0; i < departmentArray.length(); i++){
                   // Each element must be a JSONObject. An element without either key throws a
                   // JSONException, which is logged at info level, and that element is skipped.
                   departmentJOBJECT = (JSONObject)departmentArray.elementAt(i);
                   try {
                    // For example, departments "Sales" and jobTitle "Manager" add "SalesManager".
                    userArray.add(departmentJOBJECT.getString("departments") + departmentJOBJECT.getString("jobTitle"));
                } catch (JSONException e) {
                    FRLogger.getLogger().info(e.getMessage());
                }
               }
           }else if(departmentObject != null){
               userArray.add(departmentObject);
           }
           // The role becomes the FArray's string form only when something was added, and
           // otherwise stays ROLE_UNDEFINED.
           if(userArray.length() > 0){
               role = userArray.toString();
           }
           
        }
        return role;
    }

    /**
     * 创建Form
     */
    protected Form createForm(HttpServletRequest req) throws Exception {
        // The inner block marks the start and end of the resource read around the cache lookup,
        // always ending it in finally, and packs any failure for the log. The outer catch then
        // wraps that failure again as a plain Exception with the same message.
        try{
        	FRLogManager.declareResourceReadStart(tplPath);
        	try{
        		return  FormEntryManager.getInstance().getFormFromCache(tplPath);
        	} catch(Exception e){
        		throw FRLogManager.createLogPackedException(e);
        	} finally{
        		FRLogManager.declareResourceReadEnd();
        	}
        }
		catch (Exception e){
			throw new Exception(e.getMessage(), e);
		}
    }
}
