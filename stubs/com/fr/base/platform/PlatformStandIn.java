/*
 * Stand-in for the platform (the portal) and its privileges: no platform runs here and no role is
 * granted, so only the server's root manager may design files and use the data connections.
 */
package com.fr.base.platform;

import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform as the engine sees it where there is none.
 */
public class PlatformStandIn implements PlatformProvider {

    public boolean isReportEntryRequest(HttpServletRequest req) {
        return false;
    }

    public boolean hasFilePrivilege(String userName, String path) {
        return isRootManager(userName);
    }

    public FileNode[] getDesignFilterFile(String userName, FileNode[] nodes, ArrayList<FileNode> allowed) {
        for (int i = 0; i < nodes.length; i++) {
            if (hasFilePrivilege(userName, nodes[i].getEnvPath())) {
                allowed.add(nodes[i]);
            }
        }
        return allowed.toArray(new FileNode[allowed.size()]);
    }

    public JSONArray getDataSourcePrivilege(String userName) throws Exception {
        JSONArray denied = new JSONArray();
        if (!isRootManager(userName)) {
            Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
            while (it.hasNext()) {
                denied.put(JSONObject.create().put("name", it.next()));
            }
        }
        return denied;
    }

    private static boolean isRootManager(String userName) {
        return ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerName(), userName);
    }
}
