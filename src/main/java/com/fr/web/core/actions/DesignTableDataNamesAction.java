package com.fr.web.core.actions;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the server's data sets, as a JSON array.
 */
public class DesignTableDataNamesAction extends UserActionCMD {

    public String getCMD() {
        return "design_tabledata_names";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        JSONArray names = new JSONArray();
        // Names are put in the provider's order, as the iterator gives them; no data sets gives an
        // empty array.
        Iterator it = DatasourceManager.getProviderInstance().getTableDataNameIterator();
        while (it.hasNext()) {
            names.put(it.next());
        }
        print(res, names);
    }
}
