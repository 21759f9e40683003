/*
 * Handles the set_pl_role command, which deletes, adds, renames or updates a permission role and
 * then changes which reports that role may submit. A filter is first obtained from
 * AuthorityRoleDAOManager. One role operation is then chosen by the numeric state parameter, and
 * the resulting Allocation is edited with report ids from two JSON array parameters. Once the
 * filter exists, doEnd receives it in a finally block, and any exception inside the try is logged
 * rather than reported to the client.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorityRoleSetAction extends ActionNoSessionCMD {

    /**
     * State codes read from the state parameter are 0 update, 1 add and 2 delete; any value other
     * than 1 or 2 takes the update path.
     */
    private static int STATE_UPDATE = 0;
    private static int STATE_ADD = 1;
    private static int STATE_DELETE = 2;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	AuthorityControlFilter authControlFilter = AuthorityRoleDAOManager.getAuthControlFilter(true);

        try {
	        //更新, 增加, 删除.
	        String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
	        String newRoleName = WebUtils.getHTTPRequestParameter(req, "newRoleName");
	        // A missing or non-numeric state makes parseInt throw, which is caught and logged
	        // below, so no role is changed.
	        int state = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "state"));
	        String addColAuthoritys = WebUtils.getHTTPRequestParameter(req, "reports_add");
	        // Despite the variable name, reports_remove holds the ids whose submit permission is
	        // removed further down.
	        String addRowAuthoritys = WebUtils.getHTTPRequestParameter(req, "reports_remove");
	        
	        //更新时: 传入新角色名则修改角色名, 否则更新原角色的权限.
	        if (state == STATE_DELETE) {
	        	AuthorityRoleDAOManager.removeAuthorityRole(authControlFilter, new Authority(roleName), false);
	        } else {
	            Allocation allocation = null;
	            if (state == STATE_ADD) {
	                allocation = new Allocation();
	                // A new role starts with an empty Allocation, and the same instance passed
	                // here is then edited with the reports_add ids below.
	                AuthorityRoleDAOManager.addAuthorityRole(authControlFilter, new Authority(newRoleName), allocation, true, false);
	            } else if (newRoleName != null) {
	            	allocation = AuthorityRoleDAOManager.changeAuthorityRoleName(authControlFilter, roleName, newRoleName, false);
	            } else {
	        		AuthorityAllocation itAllocation = AuthorityRoleDAOManager.getAuthorityAllocation(authControlFilter, roleName);
	        		// An unknown role leaves allocation null, so both report lists are ignored.
	        		if (itAllocation != null) {
	        			allocation = itAllocation.getAllocation();
	        		}
	            }
	            
	            if (allocation != null) {
	            	JSONArray addreportIds = new JSONArray(addColAuthoritys);
	            	JSONArray removereportIds = new JSONArray(addRowAuthoritys);
	            	
	            	// Additions run before removals, so for an id listed in both arrays the
	            	// removal is the last change made.
	            	for (int i = 0; i < addreportIds.length(); i++) {
	            		allocation.addExcelSubmit(new FileFrag(addreportIds.getString(i), false));
	            	}
	            	for (int i = 0; i < removereportIds.length(); i++) {
	            		allocation.removeExcelSubmit(new FileFrag(removereportIds.getString(i), false));
	            	}
	            }
	        }
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        } finally {
        	// This runs after success or failure, so the filter obtained at the start is always
        	// finished.
        	AuthorityRoleDAOManager.doEnd(authControlFilter);
        }
    }

    public String getCMD() {
        return "set_pl_role";
    }
}
