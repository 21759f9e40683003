package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the names of the stored procedures of a data connection of the server, as a JSON array.
 */
public class DesignProcedureNamesAction extends UserActionCMD {

    public String getCMD() {
        return "design_procedure_names";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        Connection conn = connect(WebUtils.getHTTPRequestParameter(req, "connectionName"));
        JSONArray names = new JSONArray();
        try {
            // A null catalog or schema leaves it out of the search, so procedures of every schema
            // are listed; "%" matches every name.
            ResultSet rs = conn.getMetaData().getProcedures(null, WebUtils.getHTTPRequestParameter(req, "schema"), "%");
            while (rs.next()) {
                names.put(rs.getString("PROCEDURE_NAME"));
            }
            rs.close();
        } finally {
            // Closed even when the metadata call throws.
            conn.close();
        }
        print(res, names);
    }
}
