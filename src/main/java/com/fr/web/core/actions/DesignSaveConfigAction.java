package com.fr.web.core.actions;

import com.fr.file.DatasourceManager;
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
 * Writes the body of the request to a settings file of the server (in resources/); the data
 * connections and data sets are read again from theirs on next use.
 */
public class DesignSaveConfigAction extends UserActionCMD {

    public String getCMD() {
        return "design_save_config";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // The name is put under resources/, e.g. "a.xml" becomes resources/a.xml; FileOutputStream
        // makes the file or overwrites it whole.
        File file = envFile("resources/" + WebUtils.getHTTPRequestParameter(req, "resource"));
        synchronized (lock) {
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copyBinaryTo(HttpClient.getInputStream(req), out);
            } finally {
                out.close();
            }
            // Cleared under the same lock as the write, so the data sources are read again from
            // the new file.
            DatasourceManager.getProviderInstance().clearModifiedTable();
        }
        // true is answered only after the write finished; a failed write throws instead.
        print(res, true);
    }
}
