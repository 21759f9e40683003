package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.remoteuser.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tries the data connection the designer sends (its XML in the body); answers whether it connects.
 */
public class DesignTestConnectionAction extends UserActionCMD {

    public String getCMD() {
        return "design_test_connection";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object lock) throws Exception {
        // A body that does not parse throws here, rather than answering false.
        Connection connection = DavXMLUtils.readXMLDatabaseConnection(HttpClient.getInputStream(req));
        boolean connected = false;
        try {
            // The connection is opened and closed at once. Any failure, in opening or closing,
            // answers false, and only its message is logged.
            connection.createConnection().close();
            connected = true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        print(res, connected);
    }
}
