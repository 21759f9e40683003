package com.fr.web.core.actions;

import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds a file the designer sends (the body) under a folder of the environment, keeping any file of
 * that name there; answers whether it was added.
 */
public class DesignUploadAction extends UserActionCMD {

    public String getCMD() {
        return "design_upload";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        File file = envFile(WebUtils.getHTTPRequestParameter(req, "file_path"));
        synchronized (lock) {
            // Checked under the lock, so of two uploads of one name only the first is written; the
            // other gets false.
            if (file.exists()) {
                print(res, false);
                return;
            }
            writeRequestBody(req, file);
        }
        print(res, true);
    }
}
