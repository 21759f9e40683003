package com.fr.web.core.actions;

import com.fr.general.IOUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the content of a file of the environment, "No_such_resource" where there is none.
 */
public class DesignReadFileAction extends UserActionCMD {

    public String getCMD() {
        return "design_read_file";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        File file = envFile(WebUtils.getHTTPRequestParameter(req, "file_path"));
        // A folder counts as missing too: isFile is false for folders and for paths that are not
        // there.
        if (!file.isFile()) {
            print(res, "No_such_resource");
            return;
        }
        InputStream in = new FileInputStream(file);
        OutputStream out = res.getOutputStream();
        try {
            IOUtils.copyBinaryTo(in, out);
        } finally {
            // The file is closed even if the copy fails; the response is flushed and closed only
            // after a full copy.
            in.close();
        }
        out.flush();
        out.close();
    }
}
