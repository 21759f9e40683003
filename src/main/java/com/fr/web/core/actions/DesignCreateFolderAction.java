package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes a folder (and the folders it is in) in the environment; answers whether it was made.
 */
public class DesignCreateFolderAction extends UserActionCMD {

    public String getCMD() {
        return "design_create_folder";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // mkdirs answers false both when the folder was already there and when it could not be
        // made.
        print(res, envFile(WebUtils.getHTTPRequestParameter(req, "file_path")).mkdirs());
    }
}
