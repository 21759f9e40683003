/*
 * Reports whether the user behind the current_uid parameter holds the platform file privilege for
 * a folder path derived from report_path, and writes the answer as the text true or false in
 * UTF-8. Backslashes become forward slashes, then a vcs/cache prefix or the leading root segment
 * is cut off before the check. An unknown user id ends the request with an ActionException.
 */
package com.fr.web.core.remotedesign;

import com.fr.web.core.actions.ActionException;
import com.fr.web.core.actions.ResourceHelper2;
import com.fr.web.core.actions.UserActionCMD;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileFolderAllowAction extends UserActionCMD {
    @Override
    public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserEnv env, Object fileLock) throws Exception {
        String reportPath = WebUtils.getHTTPRequestParameter(request, "report_path").replace('\\', "/".charAt(0));
        String currentUserId = WebUtils.getHTTPRequestParameter(request, "current_uid");
        String currentUserName = env.getUserName(currentUserId);
        if(currentUserName == null){
            throw new ActionException("invalid user.");
        }

        // Example: root/a/b.cpt keeps /a/b.cpt, and a path with no slash becomes empty. Because
        // the startsWith test puts vcs/cache at index 0, vcs/cache/x.cpt keeps /x.cpt.
        int firstSlash = reportPath.indexOf("/");
        String fileFolderPath;
        if(reportPath.startsWith("vcs/cache")){
            fileFolderPath = reportPath.substring(reportPath.indexOf("vcs/cache") + "vcs/cache".length());
        } else {
            fileFolderPath = firstSlash < 0 ? "" : reportPath.substring(firstSlash);
        }
        boolean isFilePrivileged = ResourceHelper2.getPlatformProvider().hasFilePrivilege(currentUserName, fileFolderPath);
        PrintWriter writer = WebUtils.createPrintWriter(response, "UTF-8");
        writer.print(isFilePrivileged);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "design_filefolder_allow" ;
    }
}
