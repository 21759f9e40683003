package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the body of the request to a file of the environment, unless another designer locked it.
 */
public class DesignWriteFileAction extends UserActionCMD {

    public String getCMD() {
        return "design_write_file";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        File file = envFile(path);
        // The lock check and the write share one monitor, so another designer's lock cannot come
        // between them. true is printed after the monitor is released.
        synchronized (lock) {
            if (refusedAsLockedByOthers(req, res, env, path)) {
                return;
            }
            writeRequestBody(req, file);
        }
        print(res, true);
    }
}
