package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers whether a file or folder of the environment is there.
 */
public class DesignFileExistsAction extends UserActionCMD {

    public String getCMD() {
        return "design_file_exists";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // Answers true for a folder as well as a file; File.exists does not tell them apart.
        print(res, envFile(WebUtils.getHTTPRequestParameter(req, "file_path")).exists());
    }
}
