package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the files and folders of a path in the environment, each with the id of the designer who
 * locked it.
 */
public class DesignListFilesAction extends UserActionCMD {

    public String getCMD() {
        return "design_list_files";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        envFile(path);
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        FileNode[] nodes = FRContext.getCurrentEnv().listFile(path);
        for (int i = 0; i < nodes.length; i++) {
            // Each node carries the id of the designer holding its lock, looked up by its
            // environment path, and the asking designer's id, so the client can compare the two.
            nodes[i].setLock(env.getLockOwnerID(nodes[i].getEnvPath()));
            nodes[i].setUserID(id);
        }
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileNodes(nodes, out);
        out.flush();
        // The XML is the whole answer; the stream is closed here, so nothing may be printed after
        // it.
        out.close();
    }
}
