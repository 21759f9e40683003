package com.fr.web.utils;

import com.fr.data.NetworkHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request parameters and answers of the web services.
 */
public class WebUtils {

    private static final String DEFAULT_ENCODING = "UTF-8";

    private WebUtils() {
    }

    /**
     * @return the request parameter of that name, null where it has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return NetworkHelper.getHTTPRequestParameter(req, name);
    }

    /**
     * @return the first of the named request parameters that the request has, null where it has none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String[] names) {
        for (String name : names) {
            String value = getHTTPRequestParameter(req, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return true where the parameter is "true", whatever its case
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
    }

    /**
     * @return the parameter as an int, 0 where it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        return getHTTPRequestIntParameter(req, name, 0);
    }

    /**
     * @return the parameter as an int, the default where it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        return NetworkHelper.getHTTPRequestIntParameter(req, name, defaultValue);
    }

    /**
     * @return a writer of an HTML answer in UTF-8
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, DEFAULT_ENCODING);
    }

    /**
     * @return a writer of an HTML answer in the encoding
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String encoding) throws IOException {
        res.setContentType("text/html;charset=" + encoding);
        return res.getWriter();
    }

    /**
     * Writes the text as the whole answer.
     */
    public static void printAsString(HttpServletResponse res, String text) throws Exception {
        PrintWriter writer = createPrintWriter(res);
        writer.print(text);
        writer.flush();
        writer.close();
    }

    /**
     * Writes a JSON object or array as the whole answer.
     */
    public static void printAsJSON(HttpServletResponse res, Object json) throws Exception {
        printAsString(res, String.valueOf(json));
    }
}
