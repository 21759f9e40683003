package com.fr.web.core.actions;

import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * set_pl_role dispatched as the online write service dispatches it just behind its licence check,
 * through real HTTP requests of a second servlet; the roles are read back from their store.
 */
public class AuthorityRoleSetActionTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // This second servlet passes every request to the dispatcher with AuthorityRoleSetAction
        // as the only receiver, so set_pl_role reaches that action directly.
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"),
                        new RequestCMDReceiver[]{new AuthorityRoleSetAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void setRole(String roles, String add, String remove) throws Exception {
        // reports_add and reports_remove are JSON arrays and have to be URL-encoded. The roles
        // argument is already a query fragment and is added as it stands.
        URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/ReportServer?cmd=set_pl_role&" + roles
                + "&reports_add=" + URLEncoder.encode(add, "UTF-8") + "&reports_remove=" + URLEncoder.encode(remove, "UTF-8"));
        try (InputStream in = url.openStream()) {
            // Reading one byte waits for the answer, so the role is stored before the test reads
            // it back.
            in.read();
        }
    }

    private static List<String> files(String roleName) throws Exception {
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        AuthorityAllocation role = AuthorityRoleDAOManager.getAuthorityAllocation(filter, roleName);
        // The filter is ended before the null check, so it is released whether or not the role
        // exists.
        AuthorityRoleDAOManager.doEnd(filter);
        // This is null when no role of that name is stored, as for the old name of a renamed role.
        if (role == null) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        for (FileFrag frag : role.getAllocation().getExcelSubmits()) {
            paths.add(frag.getPath());
        }
        return paths;
    }

    @Test
    public void theRoleIsAllowedTheReportFilesGiven() throws Exception {
        // state=1 creates a role under newRoleName. state=0 edits the role given as roleName, and
        // a newRoleName there renames it.
        setRole("state=1&newRoleName=Clerk", "[\"write.cpt\",\"demo.cpt\"]", "[]");
        setRole("state=0&roleName=Clerk", "[]", "[\"demo.cpt\"]");
        assertEquals(Arrays.asList("write.cpt"), files("Clerk"));
    }

    @Test
    public void aRenamedRoleKeepsItsReportFiles() throws Exception {
        setRole("state=1&newRoleName=Buyer", "[\"write.cpt\"]", "[]");
        setRole("state=0&roleName=Buyer&newRoleName=Purchaser", "[\"demo.cpt\"]", "[]");
        assertNull(files("Buyer"));
        // The list is compared in order, so the order in which the store returns the files
        // matters. The renamed role keeps write.cpt and gains demo.cpt.
        assertEquals(Arrays.asList("demo.cpt", "write.cpt"), files("Purchaser"));
    }
}
