package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the web application from src/main/webapp in an embedded Jetty on 127.0.0.1 and sends it requests.
 */
public class WebAppTestSupport {

    private static Server server;
    private static String base;

    /**
     * Starts the server once for all tests.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("src/main/webapp", "/WebReport");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/WebReport/ReportServer";
    }

    /**
     * @return the body of the answer to a GET of ReportServer with the query
     */
    public static String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "?" + query).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
