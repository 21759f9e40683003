package com.fr.web.core.actions;

import com.fr.stable.StableUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes a file or folder of the environment, unless another designer locked it; answers whether it
 * was deleted.
 */
public class DesignDeleteFileAction extends UserActionCMD {

    public String getCMD() {
        return "design_delete_file";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        File file = envFile(path);
        // The lock check and the delete run under the same monitor the lock and write actions use,
        // so no lock can be taken between them.
        synchronized (lock) {
            if (refusedAsLockedByOthers(req, res, env, path)) {
                return;
            }
            boolean deleted = file.exists() && StableUtils.deleteFile(file);
            if (deleted) {
                // The path's lock is dropped only once the file is really gone.
                env.unlockFile(path);
            }
            print(res, deleted);
        }
    }
}
