package com.fr.web.core.actions;

import com.fr.general.IOUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
        synchronized (lock) {
            if (isLockedByOthers(env, path, WebUtils.getHTTPRequestParameter(req, "id"))) {
                print(res, "file is locked by others.");
                return;
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copyBinaryTo(HttpClient.getInputStream(req), out);
            } finally {
                out.close();
            }
        }
        print(res, true);
    }
}
