/*
 * Handles write_privilege_map: runs the registered privilege filter on the request and answers
 * true when it denies access, false otherwise. After a denial it stores the request's key and
 * value parameters in PrivilegeFilterManager.remoteWebPreview.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限过滤未通过时，把请求中的 key/value 记录到远程预览表中
 */
public class PrivilegeMapAction extends ActionCMD4RemoteNoFile {
    @Override
    public String getCMD() {
        return "write_privilege_map";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv curEntity, Object lock) throws Exception {
        boolean voted = false;
        try {
            PrivilegeVote isPermittedResult = PrivilegeFilterRegister.doPrivilegeFilter(req);
            // A null vote or an exception counts as not denied, so nothing is stored.
            voted = isPermittedResult != null ? !isPermittedResult.isPermitted() : false;

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        PrintWriter outWriter = WebUtils.createPrintWriter(res, "UTF-8");
        outWriter.print(voted);
        outWriter.flush();
        outWriter.close();

        // The map entry is written only after the response has been closed.
        if (voted) {
            String key = WebUtils.getHTTPRequestParameter(req, "key");
            String value = WebUtils.getHTTPRequestParameter(req, "value");
            PrivilegeFilterManager.remoteWebPreview.put(key, value);
        }
    }

    /**
     * Calls actionCMD4User with a null lock, which that method does not read.
     */
    @Override
    public void runCMD(HttpServletRequest req, HttpServletResponse res, UserEnv curEntity) throws Exception {
        actionCMD4User(req,res,curEntity,null);
    }
}
