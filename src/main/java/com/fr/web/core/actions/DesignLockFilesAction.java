package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Locks the files of the paths for the designer, unless another designer holds one of them.
 */
public class DesignLockFilesAction extends UserActionCMD {

    public String getCMD() {
        return "design_lock_files";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // Locking runs under the shared lock object, the same one the write, delete and rename
        // actions hold.
        ResourceHelper2.lockFilesAndRespond(req, res, lock, env, WebUtils.getHTTPRequestParameter(req, "id"), true);
    }
}
