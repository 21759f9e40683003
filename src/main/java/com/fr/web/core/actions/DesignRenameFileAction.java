package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renames (moves) a file or folder of the environment, unless another designer locked it; answers
 * whether it was renamed.
 */
public class DesignRenameFileAction extends UserActionCMD {

    public String getCMD() {
        return "design_rename_file";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String oldPath = WebUtils.getHTTPRequestParameter(req, "old_path");
        File from = envFile(oldPath);
        File to = envFile(WebUtils.getHTTPRequestParameter(req, "new_path"));
        synchronized (lock) {
            if (refusedAsLockedByOthers(req, res, env, oldPath)) {
                return;
            }
            // An existing target is never overwritten. renameTo can still fail on its own, for
            // example across file systems, which answers false.
            boolean renamed = from.exists() && !to.exists() && from.renameTo(to);
            if (renamed) {
                // On success the old path's lock is dropped, not moved to the new path.
                env.unlockFile(oldPath);
            }
            print(res, renamed);
        }
    }
}
