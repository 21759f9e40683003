package com.fr.base.platform;

import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform (the portal reports are viewed from) as the engine sees it; it registers itself
 * under the mark "PlatformProvider".
 */
public interface PlatformProvider {

    /**
     * @return true where the request views a report from the platform's report entry
     */
    boolean isReportEntryRequest(HttpServletRequest req);

    /**
     * @param path the file's path, in reportlets or below it
     * @return true where the user may design the file
     */
    boolean hasFilePrivilege(String userName, String path);

    /**
     * @param allowed a list to gather the files the user may design in
     * @return the files of the nodes the user may design
     */
    FileNode[] getDesignFilterFile(String userName, FileNode[] nodes, ArrayList<FileNode> allowed);

    /**
     * @return the data connections the user may not use, each as {"name": connection name}
     */
    JSONArray getDataSourcePrivilege(String userName) throws Exception;
}
