package com.fr.web;

import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts the web application in an embedded Jetty on 127.0.0.1 and sends it requests. The web
 * application runs from a copy of src/main/webapp in target/test-webapp, so that what it writes
 * into WEB-INF stays out of the sources.
 */
public class WebAppTestSupport {

    private static Server server;
    private static String base;

    /**
     * Starts the server once for all tests.
     */
    public static synchronized void start() throws Exception {
        // A repeat call returns at once, so there is one server per JVM. synchronized keeps two
        // test classes from starting it at the same time.
        if (server != null) {
            return;
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. The port actually used is read back after
        // start.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(copyWebApp().toString(), "/WebReport");
        // The web application loads classes from the test classpath first. It therefore shares
        // static state such as FRContext and SessionDealWith with the tests, which the tests rely
        // on when they call the code directly.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        // base can only be built here, since getLocalPort is known only after start.
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/WebReport/ReportServer";
    }

    /**
     * @return a session of demo.cpt (no parameters) made as the weblet path makes it just behind
     * its licence check
     */
    public static ReportSessionIDInfor demoSession(String title, String actor) throws Exception {
        return new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("demo.cpt"), false),
                title, ActorFactory.getActor(actor), null);
    }

    /**
     * @return a session of write.cpt for the actor, made as the weblet path makes it just behind
     * its licence check
     */
    public static ReportSessionIDInfor writeSession(String actor) throws Exception {
        return new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("write.cpt"), false),
                "write.cpt", ActorFactory.getActor(actor), null);
    }

    /**
     * @return the body of the answer of a server that startBehindCheck started to a GET with the query
     */
    public static String behind(Server behind, String query) throws Exception {
        // A server from startBehindCheck has its own port and maps ReportServer with no context
        // path, unlike base.
        return new String(read(new URL("http://127.0.0.1:" + behind.getURI().getPort() + "/ReportServer?" + query)),
                StandardCharsets.UTF_8);
    }

    /**
     * What a test does with a request where the code goes on just behind a licence check.
     */
    public interface BehindCheck {
        void serve(HttpServletRequest req, HttpServletResponse res) throws Exception;
    }

    /**
     * Starts on 127.0.0.1 a second server whose ReportServer serves every request with the body: a
     * job behind a licence check (which refuses with the licence stand-in) is tried from just
     * behind it, as the code goes on after the check.
     *
     * @return the server, for the test to stop
     */
    public static Server startBehindCheck(final BehindCheck body) throws Exception {
        // Port 0 again; behind reads the chosen port from getURI().
        Server behind = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) {
                try {
                    body.serve(req, res);
                } catch (Exception e) {
                    // service declares no checked exceptions here, so a failure of the body is
                    // wrapped and reaches Jetty rather than being lost.
                    throw new IllegalStateException(e);
                }
            }
        }), "/ReportServer");
        behind.setHandler(context);
        behind.start();
        return behind;
    }

    /**
     * Starts with startBehindCheck a server that serves the receivers as the online write service
     * (op fr_write) serves its cmds just behind its licence check: the session of the request, else
     * its time-out answer; the values of its reportXML put into the session's book; the cmd.
     */
    public static Server startBehindWriteCheck(final RequestCMDReceiver... receivers) throws Exception {
        return startBehindCheck(new BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
                ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
                // An unknown or expired id gets the time-out answer, and the cmd never runs.
                if (infor == null) {
                    ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
                    return;
                }
                String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
                // The values go into the book before the cmd runs, so the cmd sees them. A missing
                // or empty reportXML changes nothing.
                if (StringUtils.isNotEmpty(reportXML)) {
                    new WriteCalCell().modifyCellElementValue(infor, req, reportXML);
                }
                WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
            }
        });
    }

    /**
     * @return the WEB-INF folder of the running web application
     */
    public static Path webInf() {
        // This path is relative to the working directory, the same place copyWebApp copies to.
        return Paths.get("target", "test-webapp", "WEB-INF");
    }

    private static Path copyWebApp() throws Exception {
        final Path from = Paths.get("src", "main", "webapp");
        final Path to = Paths.get("target", "test-webapp");
        // what an earlier run wrote into the copy goes first
        if (Files.exists(to)) {
            try (Stream<Path> paths = Files.walk(to)) {
                // Reverse order puts every entry before the folder that holds it, so each folder
                // is empty by the time it is deleted.
                for (Path path : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk gives a folder before its contents, so each folder exists before its
            // files are copied in.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    /**
     * @return the body of the answer to a GET of ReportServer with the query
     */
    public static String get(String query) throws Exception {
        return new String(getBytes(query), StandardCharsets.UTF_8);
    }

    /**
     * @return the URL of ReportServer with the query
     */
    public static URL url(String query) throws Exception {
        return new URL(base + "?" + query);
    }

    /**
     * @return the bytes of the answer to a GET of ReportServer with the query
     */
    public static byte[] getBytes(String query) throws Exception {
        return read(url(query));
    }

    private static byte[] read(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Answers of 400 and up carry their body in the error stream; getInputStream would throw
        // for them.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and the loop stops on any count that is not
        // positive.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
