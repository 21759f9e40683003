package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the tables and views of a data connection of the server (of one schema where
 * given), as a JSON array.
 */
public class DesignTableNamesAction extends UserActionCMD {

    public String getCMD() {
        return "design_table_names";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        Connection conn = connect(WebUtils.getHTTPRequestParameter(req, "connectionName"));
        JSONArray names = new JSONArray();
        try {
            // Only tables and views are listed; other types like system tables are left out. A
            // null schema lists those of every schema.
            ResultSet rs = conn.getMetaData().getTables(null, WebUtils.getHTTPRequestParameter(req, "schema"), "%",
                    new String[]{"TABLE", "VIEW"});
            while (rs.next()) {
                names.put(rs.getString("TABLE_NAME"));
            }
            rs.close();
        } finally {
            conn.close();
        }
        print(res, names);
    }
}
