package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.io.exporter.ExportSessionManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Polled by the page while an export of its session runs: the body is "true" once no export of the
 * session runs any more, "false" while one does.
 */
public class ExportPollingAction implements ActionCMD {

    public String getCMD() {
        return "polling";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The cache settings go on the response before the body, as headers must come first.
        NetworkHelper.setCacheSettings(res);
        // The value is inverted: "true" means no export of the session is running.
        WebUtils.printAsString(res, String.valueOf(!ExportSessionManager.getInstance().isExporting(sessionID)));
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session id is read from the request when the caller passes none.
        actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
    }
}
